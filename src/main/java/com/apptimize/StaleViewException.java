package com.apptimize;

/**
 * Thrown when a property accessor fails on a view whose state no longer allows the call.
 */
class StaleViewException extends UnsupportedTypeException {
    StaleViewException(Throwable cause) {
        super(cause.toString());
        initCause(cause);
    }
}
