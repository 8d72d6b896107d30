/*
 * A click on any dialog button clears showingTrackInfo; the which argument is ignored, so every
 * button has the same effect.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class DialogClickListener3 implements android.content.DialogInterface.OnClickListener {

    DialogClickListener3(Audio136314 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }

    final Audio136314 activity;
}
