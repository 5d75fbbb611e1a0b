package com.apptimize;

/**
 * Kinds of internal failures that are handed to the error reporter.
 */
public enum ErrorCode {
    EMPTY_REQUEST_BODY,
    WRONG_PROCESS,
    WRONG_THREAD,
    LOCK_FAILED,
    PRIMARY_CACHE_RECORD,
    CACHE_STATE,
    TYPE_MISMATCH,
    NATIVE_UNAVAILABLE
}
