/*
 * Reports that track info could not be obtained. Unlike TrackInfoCallback, it leaves trackInfoTask
 * and pendingTrackInfoItem unchanged.
 */
package com.norvavio.organtunggalberkah;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast.
 */
final class TrackInfoErrorRunnable2 implements Runnable {

    TrackInfoErrorRunnable2(Audio136314 audio136314) {
        activity = audio136314;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio136314 activity;
}
