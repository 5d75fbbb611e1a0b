package com.apptimize;

/** A setting, property or metadata value that can't be used. */
class ConfigException extends RuntimeException {
    ConfigException(String message) {
        super(message);
    }
}
