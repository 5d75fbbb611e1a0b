package com.apptimize;

/**
 * Carries a reflective call's failure as an unchecked exception.
 */
class WrappedException extends RuntimeException {
    WrappedException(Throwable cause) {
        super(cause);
    }
}
