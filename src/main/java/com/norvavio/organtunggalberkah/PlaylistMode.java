/*
 * Playlist keeps one of these, and PlaylistFileStore saves it by name.
 */
package com.norvavio.organtunggalberkah;

/**
 * Whether a playlist plays in list order or in its shuffled order.
 */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
