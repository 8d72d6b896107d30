/*
 * Restores the track info ScrollView of Audio136227 to trackInfoScrollY, read when run, so an
 * offset saved after construction still applies.
 */
package com.norvavio.organtunggalberkah;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
    final Audio136227 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnableAlt(Audio136227 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Restores the stored vertical offset. Horizontal scroll is always reset to 0.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
