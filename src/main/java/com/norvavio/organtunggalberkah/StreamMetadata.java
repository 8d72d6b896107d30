/*
 * An immutable value holding one reading of a stream's song title, status, listener counts and
 * bitrate. All fields are final and set once in the constructor, and one shared empty instance
 * stands in for missing stats.
 */
package com.norvavio.organtunggalberkah;

/**
 * A live stream's server stats, as a Shoutcast server's status page (7.html) gives them.
 */
final class StreamMetadata {
	/**
	 * A blank title with every count 0. A new instance with the same values is not this one, so an
	 * identity test against empty() would treat it as real stats.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata("", 0, 0, 0, 0, 0, 0);

	private final String songTitle;
	private final int status;
	private final int currentListeners;
	private final int uniqueListeners;
	private final int peakListeners;
	private final int maxListeners;
	private final int bitrate;

	StreamMetadata(String songTitle, int status, int currentListeners, int uniqueListeners,
			int peakListeners, int maxListeners, int bitrate) {
		this.songTitle = songTitle;
		this.status = status;
		this.currentListeners = currentListeners;
		this.uniqueListeners = uniqueListeners;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.bitrate = bitrate;
	}

	/**
	 * The one instance that stands for "no stats"; the screens compare it by identity.
	 */
	static StreamMetadata empty() {
		return EMPTY;
	}

	String getSongTitle() {
		return songTitle;
	}

	/** 1 while the server has its source, 0 when the stream is down. */
	int getStatus() {
		return status;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	/** In kbit/s. */
	int getBitrate() {
		return bitrate;
	}
}
