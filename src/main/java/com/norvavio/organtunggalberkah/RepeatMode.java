/*
 * Saved by name in playlist files; OFF is used when the value is absent.
 */
package com.norvavio.organtunggalberkah;

/**
 * What a playlist does when a track finishes: stop at the end, repeat the track, or start over.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
