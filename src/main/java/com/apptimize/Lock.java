package com.apptimize;

import java.io.IOException;

/**
 * Excludes other holders while a task runs (see ApptimizeController.runLocked).
 */
abstract class Lock {
    static final String TAG = Lock.class.getSimpleName();

    public abstract void acquire() throws IOException;

    public abstract void release() throws IOException;
}
