package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio136227 activity;

    TrackInfoCancelListener(Audio136227 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling clears showingTrackInfo, just as a button click does.
        this.activity.showingTrackInfo = false;
    }
}
