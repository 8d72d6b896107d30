/*
 * Cancel listener for Audio136264's track info dialog; it resets showingTrackInfo so the screen
 * stops treating the dialog as open.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio136264 activity;

    TrackInfoCancelListener(Audio136264 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A button click does not raise onCancel, so TrackInfoOkListener clears the same flag.
        activity.showingTrackInfo = false;
    }
}
