package com.norvavio.organtunggalberkah;

import android.widget.Toast;

// Dismisses the loading dialog and shows a toast that the track info could not be retrieved
final class TrackInfoErrorRunnable3 implements Runnable {

    /**
     * Holds the activity only, so the Toast uses it as its context when run.
     */
    TrackInfoErrorRunnable3(Audio136331 audio1)
    {
        activity = audio1;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    private final Audio136331 activity;
}
