package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/**
 * A job run on the main thread, now or after a delay; scheduling it again replaces the
 * pending run.
 */
class ScheduledTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable job;

    ScheduledTask(Runnable job) {
        this.job = job;
    }

    void runNow() {
        handler.removeCallbacks(job);
        job.run();
    }

    void runAfter(long delayMillis) {
        handler.removeCallbacks(job);
        handler.postDelayed(job, delayMillis);
    }
}
