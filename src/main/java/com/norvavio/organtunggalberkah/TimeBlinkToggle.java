/*
 * Runnable that blinks Audio136243's current-time label: each run shows or hides it from
 * blinkVisible, then inverts that flag, so repeated runs alternate.
 */
package com.norvavio.organtunggalberkah;

import android.view.View;

/**
 * Each run flips currentTimeView between VISIBLE and INVISIBLE; blinkVisible holds the blink phase.
 */
final class TimeBlinkToggle implements Runnable {

    TimeBlinkToggle(Audio136243 audio136243) {
        activity = audio136243;
    }

    @Override
    public final void run() {
        // With no label the phase stays as it is.
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    final Audio136243 activity;
}
