/*
 * Decides whether home-as-up navigation is used and caches the answer, so every later call returns
 * it and ignores its arguments.
 */
package com.norvavio.organtunggalberkah;

import android.app.Activity;

public final class HomeAsUpHelper
{
    private boolean homeAsUpEnabled;
    private boolean homeAsUpResolved;

    public final boolean shouldUseHomeAsUp(Activity activity, String themePref)
    {
        boolean hasNavigation = false;
        if (homeAsUpResolved)
            return homeAsUpEnabled;
        // True unless themePref is exactly "none" and findParent returns null; a null themePref
        // counts as not "none".
        if (!"none".equals(themePref) || ThemeUtils.findParent(activity) != null)
            hasNavigation = true;
        homeAsUpEnabled = hasNavigation;
        homeAsUpResolved = true;
        return homeAsUpEnabled;
    }
}
