/*
 * Static helpers the screens share for theming and the action bar. applyTheme sets the activity's
 * theme and then re-themes the bar's context, and updateActionBar repeats only that second step,
 * skipping a null bar. A theme id of 0 means no theme resource, so every setTheme call is skipped
 * for it. handleOptionsItem takes the About and home items first and returns false for anything
 * else, leaving it to the screen. Nothing is kept between calls.
 */
package com.norvavio.organtunggalberkah;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' theme and action bar: which theme they run in, how the action bar is set up, the
 * app's title, and the options items every screen shares (About and home/up).
 */
final class ThemeUtils {

	private ThemeUtils() {
	}

	/** The theme the manifest gives the app (Theme.Sherlock). */
	static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}

	/** Sets the screen and its action bar to the theme. */
	static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		if (themeId != 0) {
			activity.setTheme(themeId);
		}
		updateActionBar(actionBar, themeId);
	}

	/** Gives the action bar's views the theme again; onStart calls it, and the bar may be null. */
	static void updateActionBar(ActionBar actionBar, int themeId) {
		if (actionBar != null && themeId != 0) {
			actionBar.getThemedContext().setTheme(themeId);
		}
	}

	/** Shows the icon rather than a logo unless useLogo, and the up caret when homeAsUp. */
	static void configureActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
		actionBar.setDisplayUseLogoEnabled(useLogo);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** The app's name, as the share text names it when nothing is playing. */
	static String getAppName(Context context, int themeId) {
		return context.getString(R.string.app_name);
	}

	/** The screen that up leads to, or null when the manifest names none. */
	static Intent findParent(Activity activity) {
		// getParentActivityIntent exists only from API 16, so older devices get null and home just
		// closes the screen.
		return Build.VERSION.SDK_INT >= 16 ? activity.getParentActivityIntent() : null;
	}

	/**
	 * About opens dialog 0 (the screen's onCreateDialog builds it with AboutDialogHelper); home/up
	 * goes to the parent screen, or closes this one when it has none. Other items are left to the
	 * caller.
	 */
	@SuppressWarnings("deprecation")
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.about:
			activity.showDialog(0);
			return true;
		case android.R.id.home:
			Intent parent = findParent(activity);
			if (parent != null) {
				// CLEAR_TOP brings back an existing parent instance and closes the screens above
				// it instead of stacking a new copy.
				activity.startActivity(parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			activity.finish();
			return true;
		default:
			return false;
		}
	}
}
