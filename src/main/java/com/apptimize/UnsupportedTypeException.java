package com.apptimize;

/**
 * Thrown when a value is of a type that the property or image at hand can't take.
 */
class UnsupportedTypeException extends RuntimeException {
    UnsupportedTypeException(String message) {
        super(message);
    }
}
