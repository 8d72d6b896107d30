/*
 * A static-only holder with a private constructor; the player type is fixed and never read from a
 * stored setting.
 */
package com.norvavio.organtunggalberkah;

import android.content.Context;

/** The player settings the screens read before binding AudioService. */
final class PodcastPreferences {

	private PodcastPreferences() {
	}

	/** Tracks are streamed: STREAM is the only player type. */
	static PlayerType getPlayerType(Context context) {
		return PlayerType.STREAM;
	}
}
