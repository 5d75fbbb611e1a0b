package com.apptimize;

import android.os.HandlerThread;

/**
 * The one background thread, with its looper, on which process-sync messages are handled.
 */
class LooperThread extends HandlerThread {
    private static LooperThread instance;

    private LooperThread() {
        super(LooperThread.class.getSimpleName());
    }

    static synchronized LooperThread getInstance() {
        if (instance == null) {
            instance = new LooperThread();
            instance.start();
        }
        return instance;
    }
}
