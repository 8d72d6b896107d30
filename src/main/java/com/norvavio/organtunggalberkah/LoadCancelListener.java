/*
 * Cancelling its dialog aborts the owning Audio136222's pending load: it calls cancel(true) on
 * loadTask, clears the load task and pending item, and removes dialog 3. With no load task, the
 * cancel changes nothing here.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio136222 activity;

    LoadCancelListener(Audio136222 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.loadTask != null) {
            this.activity.loadTask.cancel(true);
            Audio136222.clearLoadTask(this.activity);
            Audio136222.clearPendingItem(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
