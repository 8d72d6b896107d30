package com.norvavio.organtunggalberkah;

import android.view.View;

/**
 * Each run toggles currentTimeView between visible and invisible by flipping blinkVisible,
 * which produces a blink.
 */
final class BlinkTaskAlt implements Runnable {
    final Audio136227 activity;

    BlinkTaskAlt(Audio136227 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // While the time view is null, neither the visibility nor the flag changes.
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
