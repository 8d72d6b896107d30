/*
 * Passed to Playlist.next; the next button in Audio136227 passes MANUAL.
 */
package com.norvavio.organtunggalberkah;

/**
 * Why a playlist moves to its next track: the user asked (MANUAL), or the current track ended
 * (COMPLETION), which follows the repeat mode.
 */
public enum AdvanceReason {
    MANUAL,
    COMPLETION
}
