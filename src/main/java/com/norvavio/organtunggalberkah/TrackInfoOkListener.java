/*
 * Button listener for Audio136264's track info dialog; a click on any button resets
 * showingTrackInfo, whichever button it was.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio136264 activity;

    TrackInfoOkListener(Audio136264 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A cancel does not raise onClick, so TrackInfoCancelListener clears the same flag.
        activity.showingTrackInfo = false;
    }
}
