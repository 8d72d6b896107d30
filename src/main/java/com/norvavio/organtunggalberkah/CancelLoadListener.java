package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

// Cancel listener for the loading dialog (ID 3) - cancels the running track info
// task, clears the pending track info, resets the track info fields and removes
// the loading dialog
final class CancelLoadListener implements android.content.DialogInterface.OnCancelListener {

    CancelLoadListener(Audio136323 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Does nothing when no task exists.
        if (activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            // The pending info is cleared before the fields are reset.
            activity.pendingTrackInfoItem = null;
            activity.trackInfoTask = null;
            // removeDialog discards the dialog, so the next showDialog(3) builds it afresh.
            activity.removeDialog(3);
        }
    }

    private final Audio136323 activity;
}
