package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog is cancelled.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {

    InfoCancelListener(Audio136243 audio136243) {
        activity = audio136243;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }

    final Audio136243 activity;
}
