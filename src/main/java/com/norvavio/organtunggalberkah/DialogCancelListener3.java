package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog this is attached to is cancelled.
 */
final class DialogCancelListener3 implements android.content.DialogInterface.OnCancelListener {

    DialogCancelListener3(Audio136314 audio136314) {
        activity = audio136314;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }

    final Audio136314 activity;
}
