package com.apptimize;

/** Names the library's objects in its log lines and sizes the batches of pending log entries. */
class AppLogger {
    static final int BATCH_SIZE = 100;

    static String nameOf(Object object) {
        Class<?> type = object.getClass();
        String name = type.getSimpleName();
        return name.isEmpty() ? type.getName() : name;
    }
}
