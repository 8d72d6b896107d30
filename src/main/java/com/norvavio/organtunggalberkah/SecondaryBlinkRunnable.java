package com.norvavio.organtunggalberkah;

import android.view.View;

/**
 * Each run flips timeCurrentView between VISIBLE and INVISIBLE; pendingLoad holds the blink
 * phase.
 */
final class SecondaryBlinkRunnable implements Runnable {

    SecondaryBlinkRunnable(Audio136323 audio136323) {
        activity = audio136323;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.pendingLoad) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.pendingLoad = !activity.pendingLoad;
        }
    }

    final Audio136323 activity;
}
