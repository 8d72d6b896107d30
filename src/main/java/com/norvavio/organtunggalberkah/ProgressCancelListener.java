/*
 * When the dialog it is attached to is cancelled, this cancels the running info task, clears the
 * task and pending item, and removes dialog 3.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
        final Audio136219 activity;

        ProgressCancelListener(Audio136219 activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // With no info task set, a cancel does nothing here, and dialog 3 is not removed.
            if (activity.infoTask != null) {
                activity.infoTask.cancel(true);
                Audio136219.clearInfoTask(activity);
                Audio136219.clearPendingInfoItem(activity);
                activity.removeDialog(3);
            }
        }
    }
