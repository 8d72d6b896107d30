/*
 * Dialog cancel handler that aborts a running track-info lookup: it interrupts the task, forgets
 * the task and its pending item, and removes dialog 3.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class CancelTaskListener implements android.content.DialogInterface.OnCancelListener {

    CancelTaskListener(Audio136314 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task stored the handler does nothing, so a second cancel has no effect.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackInfoItem = null;
            activity.removeDialog(3);
        }
    }

    final Audio136314 activity;
}
