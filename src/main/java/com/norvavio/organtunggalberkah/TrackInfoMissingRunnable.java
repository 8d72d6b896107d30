/*
 * Failure runnable for Audio136264: it opens no track info dialog and leaves the screen's
 * infoTask, pendingItem and track info fields untouched.
 */
package com.norvavio.organtunggalberkah;

import android.widget.Toast;

final class TrackInfoMissingRunnable implements Runnable {
    final Audio136264 activity;

    TrackInfoMissingRunnable(Audio136264 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Dialog 3 is removed first, then the error shows as a long toast.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
