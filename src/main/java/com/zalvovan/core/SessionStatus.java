package com.zalvovan.core;

/**
 * The session's initialization states, in the order they are reached.
 */
public enum SessionStatus {
    NONE,
    INITIALIZING,
    INITIALIZED;

    /** Negative when this status comes before other. */
    public int compare(SessionStatus other) {
        return ordinal() - other.ordinal();
    }
}
