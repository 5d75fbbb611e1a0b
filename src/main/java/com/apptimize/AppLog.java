package com.apptimize;

/** Entries of the QA trace log, kept by d. */
class AppLog {
    static void log(String message, Object item) {
        d.a(message, item);
    }

    static void logTraced(String message, Object item) {
        d.b(message, item);
    }

    static void logTracedEvent(String message, Object item, Object event, Object[] args) {
        d.b(message, item, event, args);
    }

    static void logMessage(String message) {
        d.a(message);
    }
}
