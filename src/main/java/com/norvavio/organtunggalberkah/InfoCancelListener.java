/*
 * Resets the activity's showingTrackInfo flag when the track info dialog is cancelled instead of
 * being closed by a button.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog is cancelled.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {

    InfoCancelListener(Audio136243 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }

    final Audio136243 activity;
}
