/*
 * init does nothing, so the screens that call it at the end of onCreate display no banner.
 */
package com.norvavio.organtunggalberkah;

import android.app.Activity;

/**
 * Stand-in: the ad banner service is not rebuilt. The screens call init at the end of onCreate;
 * it shows no banner, so the screens run without one.
 */
final class BannerHelper {

	private BannerHelper() {
	}

	static void init(Activity activity) {
	}
}
