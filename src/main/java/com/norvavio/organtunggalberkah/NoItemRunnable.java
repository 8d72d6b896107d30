/*
 * Closes dialog 3 and shows a long toast that track info could not be got. It touches dialogs and
 * toasts, so it must run on the main thread.
 */
package com.norvavio.organtunggalberkah;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast when there is no item to get track info for.
 */
final class NoItemRunnable implements Runnable {

    NoItemRunnable(Audio136243 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio136243 activity;
}
