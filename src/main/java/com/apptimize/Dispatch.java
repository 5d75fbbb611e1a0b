/*
 * Holds static executors shared across the SDK. All of their threads are daemons, so queued work
 * does not keep the VM from exiting.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The threads work is handed to: a background executor, one for listener
 * notifications and the main thread.
 */
final class Dispatch {
    private static final ThreadFactory DAEMONS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    };

    static final ExecutorService executor = Executors.newCachedThreadPool(DAEMONS);
    /**
     * A single thread, so listener notifications run one at a time in the order they were
     * submitted.
     */
    static final ExecutorService LISTENERS = Executors.newSingleThreadExecutor(DAEMONS);
    static final Executor main = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            // The task is queued on the main looper rather than run inline, even when execute is
            // called from the main thread.
            handler.post(runnable);
        }
    };
}
