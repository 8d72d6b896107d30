/*
 * Lists the four player states; a new Playlist starts in Stopped.
 */
package com.norvavio.organtunggalberkah;

/**
 * The player's state as AudioService reports it and a playlist remembers it.
 */
public enum PlayerState {
    Preparing,
    Playing,
    Paused,
    Stopped
}
