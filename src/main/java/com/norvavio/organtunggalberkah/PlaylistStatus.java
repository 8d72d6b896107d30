/*
 * Loading and expanding each have in-progress, done, error and cancelled values; saving lacks a
 * cancelled one.
 */
package com.norvavio.organtunggalberkah;

/**
 * The last step a playlist manager took, kept by name in its preferences and sent in its
 * broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
