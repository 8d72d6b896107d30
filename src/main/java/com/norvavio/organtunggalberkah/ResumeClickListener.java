package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

// Click listener for the track info dialog (ID 2) -
// clears the showingTrackInfo flag when a button is clicked
final class ResumeClickListener implements android.content.DialogInterface.OnClickListener {

    /**
     * Holds the activity only; the flag is cleared on it when a button is clicked.
     */
    ResumeClickListener(Audio136331 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // A cancel does not raise onClick, so ResumeCancelListener clears the same flag.
        activity.showingTrackInfo = false;
    }

    private final Audio136331 activity;
}
