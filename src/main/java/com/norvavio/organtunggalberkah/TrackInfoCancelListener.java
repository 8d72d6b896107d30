package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio136264 activity;

    TrackInfoCancelListener(Audio136264 activity) {
    final Audio136227 activity;

    TrackInfoCancelListener(Audio136227 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A button click does not raise onCancel, so TrackInfoOkListener clears the same flag.
        activity.showingTrackInfo = false;
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling clears showingTrackInfo, just as a button click does.
        this.activity.showingTrackInfo = false;
    }
}
