/*
 * Resets Audio136227.showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class DialogCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio136227 activity;

    DialogCancelListenerAlt(Audio136227 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling clears showingTrackInfo, just as a button click does.
        this.activity.showingTrackInfo = false;
    }
}
