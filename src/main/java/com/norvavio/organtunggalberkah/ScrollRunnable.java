/*
 * Scrolls the given view to the activity's trackInfoScrollY. The field is read when the runnable
 * runs, not when it is created.
 */
package com.norvavio.organtunggalberkah;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
        final Audio136219 activity;
        final ScrollView scrollView;

        ScrollRunnable(Audio136219 activity, ScrollView scrollView) {
            this.activity = activity;
            this.scrollView = scrollView;
        }

        @Override
        public void run() {
            scrollView.scrollTo(0, activity.trackInfoScrollY);
        }
    }
