/*
 * The scroll restore for Audio136243. The offset is read from the activity when run, so a value
 * stored after construction still applies.
 */
package com.norvavio.organtunggalberkah;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position of the track info view; x is always 0.
 */
final class ScrollRunnable2 implements Runnable {

    ScrollRunnable2(Audio136243 audio136243, ScrollView scrollView) {
        activity = audio136243;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio136243 activity;
    final ScrollView scrollView;
}
