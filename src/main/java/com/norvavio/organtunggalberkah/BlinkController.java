/*
 * Schedules a repeating tick on the main looper that calls the given runnable until stopped.
 */
package com.norvavio.organtunggalberkah;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a screen's blink runnable (which flips the time view once per run) every half second on
 * the UI thread, from startBlinking until stopBlinking.
 */
final class BlinkController {
	private static final long INTERVAL_MS = 500L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable blink;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			blink.run();
			// Re-posting itself after each run makes the tick repeat every 500 ms until
			// removeCallbacks drops it.
			handler.postDelayed(this, INTERVAL_MS);
		}
	};

	BlinkController(Runnable blink) {
		this.blink = blink;
	}

	/** Starting again while blinking keeps one pace. */
	void startBlinking() {
		handler.removeCallbacks(tick);
		// The first blink comes one interval later, not at once, so the view keeps its look for
		// half a second.
		handler.postDelayed(tick, INTERVAL_MS);
	}

	/** No run follows; the caller makes the view visible again. */
	void stopBlinking() {
		handler.removeCallbacks(tick);
	}
}
