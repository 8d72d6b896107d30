/*
 * Single-method callback through which a tag lookup reports its result.
 */
package com.norvavio.organtunggalberkah;

/**
 * Told the tags a track info task read from an asset or a remote file; TrackMeta.empty() when
 * they could not be read.
 */
interface TrackInfoListener {
	void onTrackInfo(TrackMeta trackInfo);
}
