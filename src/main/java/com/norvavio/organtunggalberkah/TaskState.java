/*
 * Five work states, declared in order from PENDING to CANCELLED.
 */
package com.norvavio.organtunggalberkah;

/**
 * The state of a playlist file store's or expander's work; setting CANCELLED stops it.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
