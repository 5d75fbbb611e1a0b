package com.apptimize;

/**
 * Whether the QA trace log is on for this run; setup sets it from the options.
 */
final class QaTraceFlag {
    static volatile boolean enabled = false;
}
