/*
 * A blink step for the current-time view of Audio136264; it never schedules itself, so the caller
 * must keep reposting it.
 */
package com.norvavio.organtunggalberkah;

import android.view.View;

/**
 * Each run shows or hides timeCurrentView from the blinkVisible flag and then flips the flag, so
 * repeated runs make the time blink while paused.
 */
final class ProgressListener implements Runnable {
    final Audio136264 activity;

    ProgressListener(Audio136264 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Does nothing, and leaves the flag alone, while the time view is null.
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipped only after the old value is applied, so a first run with blinkVisible true
            // shows the view and the next run hides it.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
