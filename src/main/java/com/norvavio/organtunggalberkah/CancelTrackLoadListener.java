package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

// OnCancelListener for the loading dialog (ID 3) - cancels the running track info task,
// clears the pending track info, resets the track info fields and removes the dialog
final class CancelTrackLoadListener implements android.content.DialogInterface.OnCancelListener {

    CancelTrackLoadListener(Audio136331 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Does nothing when no task exists.
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            // The pending info is cleared before the fields are reset.
            Audio136331.clearPendingTrackInfo(activity);
            Audio136331.resetTrackInfo(activity);
            // removeDialog discards the dialog, so the next showDialog(3) builds it afresh.
            activity.removeDialog(3);
        }
    }

    private final Audio136331 activity;
}
