/*
 * Stops the running track info lookup when its progress dialog is cancelled. The task is cancelled
 * with interruption, then the pending item and the task reference are cleared on the activity.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

/**
 * Cancel listener of the "Getting track info" dialog (3) of Audio136264.
 */
final class InfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio136264 activity;

    InfoProgressCancelListener(Audio136264 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no infoTask nothing happens, and dialog 3 stays.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.pendingItem = null;
            activity.infoTask = null;
            // removeDialog discards the dialog, so the next showDialog(3) builds it afresh.
            activity.removeDialog(3);
        }
    }
}
