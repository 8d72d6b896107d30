/*
 * After a failed track info load, removes dialog 3 from Audio136222 and shows the
 * unable_to_get_track_info message as a long toast.
 */
package com.norvavio.organtunggalberkah;

import android.widget.Toast;

final class UnableToLoadRunnable implements Runnable {
    final Audio136222 activity;

    UnableToLoadRunnable(Audio136222 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
