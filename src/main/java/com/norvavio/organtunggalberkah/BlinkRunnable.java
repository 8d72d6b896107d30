package com.norvavio.organtunggalberkah;

import android.view.View;

final class BlinkRunnable implements Runnable {
        final Audio136219 activity;

        BlinkRunnable(Audio136219 activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Each run flips blinkVisible, so alternate runs show and hide the time. A null view
            // leaves the flag unchanged.
            if (activity.timeCurrentView != null) {
                // Toggle the view's visibility on each run
                if (activity.blinkVisible) {
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    activity.timeCurrentView.setVisibility(View.INVISIBLE);
                }
                activity.blinkVisible = activity.blinkVisible ? false : true;
            }
        }
    }
