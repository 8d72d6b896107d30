/*
 * Restores the track info ScrollView of Audio136264 to the vertical offset the activity keeps in
 * trackInfoScrollY; the ScrollView is fixed at construction.
 */
package com.norvavio.organtunggalberkah;

import android.widget.ScrollView;

final class ScrollRestorer implements Runnable {
    final Audio136264 activity;
    final ScrollView scrollView;

    ScrollRestorer(Audio136264 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // trackInfoScrollY is read at run time; horizontal scroll is always 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
