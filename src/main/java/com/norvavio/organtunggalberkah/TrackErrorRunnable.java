package com.norvavio.organtunggalberkah;

import android.widget.Toast;

// Dismisses the loading dialog and shows a Toast telling the user that
// the track info could not be retrieved.
final class TrackErrorRunnable implements Runnable {
    /**
     * Holds the activity only, so the Toast uses it as its context when run.
     */
    TrackErrorRunnable(Audio136323 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio136323 activity;
}
