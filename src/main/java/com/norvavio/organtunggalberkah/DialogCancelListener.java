/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, the
 * same effect the click listener has.
 */
package com.norvavio.organtunggalberkah;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
        final Audio136219 activity;

        DialogCancelListener(Audio136219 activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.showingTrackInfo = false;
        }
    }
