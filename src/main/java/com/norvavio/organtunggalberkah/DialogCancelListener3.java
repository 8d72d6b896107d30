/*
 * When a dialog is cancelled, for example with the back key, clears showingTrackInfo so the
 * track-info dialog no longer counts as open.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class DialogCancelListener3 implements android.content.DialogInterface.OnCancelListener {

    DialogCancelListener3(Audio136314 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    final Audio136314 activity;
}
