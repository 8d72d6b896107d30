package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

// Clears the track-info-showing flag when the track info dialog is cancelled
final class StopCancelListener implements android.content.DialogInterface.OnCancelListener {

    /**
     * Holds the activity only; the flag is cleared on it when the dialog is cancelled.
     */
    StopCancelListener(Audio136323 audio)
    {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // A button click does not raise onCancel, so StopClickListener clears the same flag.
        activity.showingTrackInfo = false;
    }

    private final Audio136323 activity;
}
