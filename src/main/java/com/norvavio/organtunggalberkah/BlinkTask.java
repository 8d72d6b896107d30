package com.norvavio.organtunggalberkah;

import android.view.View;

/**
 * Each run shows or hides currentTimeView from blinkVisible and then flips the flag, so
 * repeated runs make it blink.
 */
final class BlinkTask implements Runnable {
    final Audio136222 activity;

    BlinkTask(Audio136222 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Does nothing, and leaves the flag alone, while the time view is null.
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = this.activity.blinkVisible ? false : true;
        }
    }
}
