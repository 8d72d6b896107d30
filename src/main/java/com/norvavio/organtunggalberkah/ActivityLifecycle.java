/*
 * Static lifecycle hooks that each screen calls from its own lifecycle methods, passing itself
 * and, on create, its content layout, so the call sites stay fixed while every hook body is empty.
 */
package com.norvavio.organtunggalberkah;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in: the screens report their lifecycle here for the ad banner (placed in contentLayout)
 * and analytics sessions, which are not rebuilt (see BannerHelper, AnalyticsHelper). Each hook
 * does nothing, so the screens run without those services.
 */
final class ActivityLifecycle {

	/**
	 * The private constructor keeps callers on the static hooks alone.
	 */
	private ActivityLifecycle() {
	}

	static void onCreate(Activity activity, LinearLayout contentLayout) {
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
	}

	static void onPause(Activity activity) {
	}

	static void onStop(Activity activity) {
	}

	/** Called before an expandable playlist is reloaded on restart. */
	static void onRestart() {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}
}
