package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/**
 * A job run on the store thread, now or after a delay kept on the main thread; scheduling it
 * again replaces the pending run.
 */
class ScheduledTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable job;

    ScheduledTask(final Runnable job, final ApptimizeController controller) {
        this.job = new Runnable() {
            @Override
            public void run() {
                controller.execute(job);
            }
        };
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
