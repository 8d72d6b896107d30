/*
 * Any button click on its dialog clears showingTrackInfo on the owning Audio136222; the which
 * argument is ignored, so every button acts alike.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio136222 activity;

    DialogClickListener2(Audio136222 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
