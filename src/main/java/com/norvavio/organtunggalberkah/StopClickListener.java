package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

// Clears the track-info-showing flag when a button of the track info dialog is clicked
final class StopClickListener implements android.content.DialogInterface.OnClickListener {

    /**
     * Holds the activity only; the flag is cleared on it when a button is clicked.
     */
    StopClickListener(Audio136323 audio)
    {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // A cancel does not raise onClick, so StopCancelListener clears the same flag.
        activity.showingTrackInfo = false;
    }

    private final Audio136323 activity;
}
