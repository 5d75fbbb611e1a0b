/*
 * Static forwarders to QaTraceLog: each of the four methods passes its arguments straight through,
 * and logTracedEvent calls the four-argument logTraced overload.
 */
package com.apptimize;

/** Entries of the QA trace log, kept by QaTraceLog. */
class AppLog {
    static void log(String message, Object item) {
        QaTraceLog.log(message, item);
    }

    static void logTraced(String message, Object item) {
        QaTraceLog.logTraced(message, item);
    }

    static void logTracedEvent(String message, Object item, Object event, Object[] args) {
        QaTraceLog.logTraced(message, item, event, args);
    }

    static void logMessage(String message) {
        QaTraceLog.logMessage(message);
    }
}
