/*
 * Resets Audio136227.showingTrackInfo when any button of the attached dialog is clicked.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class DialogClickListenerAlt implements DialogInterface.OnClickListener {
    final Audio136227 activity;

    DialogClickListenerAlt(Audio136227 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any button clears showingTrackInfo. The button index is ignored.
        this.activity.showingTrackInfo = false;
    }
}
