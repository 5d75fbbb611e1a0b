package com.apptimize;

/**
 * Thrown when the methods a reflective call needs were not found.
 */
class ReflectionException extends WrappedException {
    ReflectionException() {
        super(null);
    }
}
