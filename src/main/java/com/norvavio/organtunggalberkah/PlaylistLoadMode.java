/*
 * Has one constant, so every load request carries the same mode.
 */
package com.norvavio.organtunggalberkah;

/**
 * How a playlist was asked to be loaded; the screens build theirs AUTOMATIC.
 */
public enum PlaylistLoadMode {
    AUTOMATIC
}
