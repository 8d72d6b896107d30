/*
 * Resets the activity's showingTrackInfo flag whichever button is pressed, since which is never
 * looked at; InfoCancelListener covers cancelling.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click of the track info dialog.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {

    InfoOkListener(Audio136243 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.showingTrackInfo = false;
    }

    final Audio136243 activity;
}
