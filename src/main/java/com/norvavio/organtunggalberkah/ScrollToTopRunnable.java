/*
 * Scrolls the given ScrollView to trackInfoScrollY as read at run time, so a zeroed offset brings
 * it to the top and a saved one restores it.
 */
package com.norvavio.organtunggalberkah;

import android.widget.ScrollView;

// Scrolls the ScrollView back to the saved vertical position trackInfoScrollY
final class ScrollToTopRunnable implements Runnable {

    ScrollToTopRunnable(Audio136331 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    private final ScrollView scrollView;
    private final Audio136331 activity;
}
