/*
 * Scrolls the given ScrollView vertically to activity.trackInfoScrollY, reading the field when run
 * rather than when constructed, with horizontal scroll fixed at 0.
 */
package com.norvavio.organtunggalberkah;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio136222 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio136222 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
