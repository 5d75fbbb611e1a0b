package com.apptimize;

/**
 * Internal events reported to the error reporter, or posted with a task to run.
 */
public enum Events {
    PARSE_FAILURE,
    DUPLICATE_NAME,
    STORE_ERROR,
    CERTIFICATE,
    VALUE_MISMATCH
}
