/*
 * Scrolls the given view back to the activity's saved vertical offset, reading trackInfoScrollY
 * when it runs rather than when it is constructed.
 */
package com.norvavio.organtunggalberkah;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {

    ScrollRunnable3(Audio136314 audio136314, ScrollView scrollView) {
        activity = audio136314;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio136314 activity;
    final ScrollView scrollView;
}
