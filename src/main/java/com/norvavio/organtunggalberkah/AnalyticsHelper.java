/*
 * Reports whether analytics is on; isEnabled always returns false, so every caller takes its
 * disabled path.
 */
package com.norvavio.organtunggalberkah;

/**
 * Stand-in: the analytics service is not rebuilt. It is never enabled, so the About dialog shows
 * no analytics notice.
 */
final class AnalyticsHelper {

	private AnalyticsHelper() {
	}

	static boolean isEnabled() {
		return false;
	}
}
