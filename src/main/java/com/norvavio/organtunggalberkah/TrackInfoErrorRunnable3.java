package com.norvavio.organtunggalberkah;

import android.widget.Toast;

// Dismisses the loading dialog and shows a toast that the track info could not be retrieved
final class TrackInfoErrorRunnable3 implements Runnable {

    /**
     * Holds the activity only, so the Toast uses it as its context when run.
     */
    TrackInfoErrorRunnable3(Audio136331 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio136331 activity;
}
