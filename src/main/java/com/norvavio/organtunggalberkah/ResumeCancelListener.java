package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

// Cancel listener for the track info dialog (ID 2) -
// clears the showingTrackInfo flag when the dialog is cancelled
final class ResumeCancelListener implements android.content.DialogInterface.OnCancelListener {

    /**
     * Holds the activity only; the flag is cleared on it on cancel.
     */
    ResumeCancelListener(Audio136331 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // A button click does not raise onCancel, so ResumeClickListener clears the same flag.
        activity.showingTrackInfo = false;
    }

    private final Audio136331 activity;
}
