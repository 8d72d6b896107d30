package com.norvavio.organtunggalberkah;

import android.view.View;

/**
 * Each run flips currentTimeView between VISIBLE and INVISIBLE; holdUpdates holds the blink phase.
 */
final class TimeBlinkToggle implements Runnable {

    TimeBlinkToggle(Audio136243 audio136243) {
        activity = audio136243;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.holdUpdates) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.holdUpdates = !activity.holdUpdates;
        }
    }

    final Audio136243 activity;
}
