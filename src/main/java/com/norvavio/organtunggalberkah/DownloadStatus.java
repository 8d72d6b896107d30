/*
 * NONE is the status a new CacheItem starts with; the rest follow download and playback events.
 */
package com.norvavio.organtunggalberkah;

/**
 * State of one cache entry: its download, and the playback of the track it holds.
 */
public enum DownloadStatus {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    READY,
    PLAYING,
    PAUSED,
    STOPPED,
    STREAMING
}
