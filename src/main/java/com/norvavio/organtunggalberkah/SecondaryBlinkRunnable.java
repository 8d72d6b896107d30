/*
 * Advances one step of a show/hide cycle on the current-time view of the Audio136323 activity. The
 * phase lives on that activity, so repeated runs alternate it.
 */
package com.norvavio.organtunggalberkah;

import android.view.View;

/**
 * Each run flips timeCurrentView between VISIBLE and INVISIBLE; blinkVisible holds the blink
 * phase.
 */
final class SecondaryBlinkRunnable implements Runnable {

    SecondaryBlinkRunnable(Audio136323 audio136323) {
        activity = audio136323;
    }

    @Override
    public final void run() {
        // A null view leaves both the visibility and the phase flag unchanged.
        if (activity.timeCurrentView != null) {
            // The flag is read before it is inverted, so a true flag shows the view now and hides
            // it on the next run.
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    final Audio136323 activity;
}
