/*
 * Ties the dismissal of dialog 3 in Audio136243 to its track info load: the task and its pending
 * item are dropped together, so a cancel leaves neither behind.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

/**
 * On cancel of dialog 3, interrupts the running track info task, clears the pending item and the
 * task, and removes the dialog. Nothing happens if no task was started.
 */
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {

    ProgressCancelListener2(Audio136243 audio136243) {
        activity = audio136243;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (activity.loadTask != null) {
            // cancel(true) may interrupt the worker. Nulling loadTask afterwards makes a second
            // cancel find null and do nothing.
            activity.loadTask.cancel(true);
            activity.pendingItem = null;
            activity.loadTask = null;
            activity.removeDialog(3);
        }
    }

    final Audio136243 activity;
}
