/*
 * Advances one step of a show/hide cycle on the activity's current-time view. The phase is kept on
 * the activity, so posting this repeatedly alternates it.
 */
package com.norvavio.organtunggalberkah;

import android.view.View;

/**
 * Each run flips timeCurrentView between VISIBLE and INVISIBLE; blinkVisible holds the
 * phase.
 */
final class BlinkRunnable2 implements Runnable {

    BlinkRunnable2(Audio136314 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // While the view is null nothing happens, and the phase is not advanced either.
        if (activity.timeCurrentView != null) {
            // The flag is read before it is inverted, so a true flag shows the view now and the
            // next run hides it.
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    final Audio136314 activity;
}
