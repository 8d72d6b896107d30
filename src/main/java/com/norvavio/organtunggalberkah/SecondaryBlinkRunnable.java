package com.norvavio.organtunggalberkah;

/**
 * Each run flips timeCurrentView between VISIBLE (0) and INVISIBLE (4); pendingLoad holds the
 * blink phase.
 */
final class SecondaryBlinkRunnable implements Runnable {

    SecondaryBlinkRunnable(Audio136323 audio136323) {
        activity = audio136323;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.pendingLoad) {
                activity.timeCurrentView.setVisibility(0);
            } else {
                activity.timeCurrentView.setVisibility(4);
            }
            activity.pendingLoad = !activity.pendingLoad;
        }
    }

    final Audio136323 activity;
}
