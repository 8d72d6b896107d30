/*
 * Holds a single constant, STREAM, the only player type here.
 */
package com.norvavio.organtunggalberkah;

/**
 * How AudioService plays a track; the screens ask PodcastPreferences for it before binding.
 */
public enum PlayerType {
	STREAM
}
