/*
 * When its dialog is cancelled, clears showingTrackInfo on the owning Audio136222 so the activity
 * no longer treats track info as showing.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio136222 activity;

    DialogCancelListener2(Audio136222 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
