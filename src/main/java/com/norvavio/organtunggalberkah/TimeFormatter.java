/*
 * Formats millisecond times as m:ss.
 */
package com.norvavio.organtunggalberkah;

/** Formats playback times for the screens. */
final class TimeFormatter {

	private TimeFormatter() {
	}

	/** Milliseconds as minutes and seconds: 65000 gives "1:05", 0 gives "0:00". */
	static String format(int milliseconds) {
		int seconds = milliseconds / 1000;
		// Remainders are dropped, so 59999 gives "0:59"; minutes are neither capped nor padded, so
		// 600000 gives "10:00".
		return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
	}
}
