/*
 * Aborts Audio136227's loading when its progress dialog is cancelled. It clears the task and
 * pending item through the activity's static helpers, then discards dialog 3.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class LoadCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio136227 activity;

    LoadCancelListenerAlt(Audio136227 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when loadTask is null. cancel(true) may interrupt the running task before
        // dialog 3 is removed.
        if (this.activity.loadTask != null) {
            this.activity.loadTask.cancel(true);
            Audio136227.clearLoadTask(this.activity);
            Audio136227.clearPendingItem(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
