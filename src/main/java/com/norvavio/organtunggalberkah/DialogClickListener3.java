package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click; the button index is not checked.
 */
final class DialogClickListener3 implements android.content.DialogInterface.OnClickListener {

    DialogClickListener3(Audio136314 audio136314) {
        activity = audio136314;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }

    final Audio136314 activity;
}
