package com.norvavio.organtunggalberkah;

/**
 * Each run flips timeCurrentView between VISIBLE (0) and INVISIBLE (4); stateSaved holds the
 * phase.
 */
final class BlinkRunnable2 implements Runnable {

    BlinkRunnable2(Audio136314 audio136314) {
        activity = audio136314;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.stateSaved) {
                activity.timeCurrentView.setVisibility(0);
            } else {
                activity.timeCurrentView.setVisibility(4);
            }
            activity.stateSaved = !activity.stateSaved;
        }
    }

    final Audio136314 activity;
}
