/*
 * Clears the activity's showingTrackInfo flag on any button of the dialog it is attached to; the
 * which argument is ignored.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
        final Audio136219 activity;

        DialogClickListener(Audio136219 activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.showingTrackInfo = false;
        }
    }
