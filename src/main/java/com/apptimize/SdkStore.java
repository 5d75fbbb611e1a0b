package com.apptimize;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * The core's identity for this install and session, and where its work is posted and scheduled.
 */
public class SdkStore {
    private static final String TAG = SdkStore.class.getSimpleName();
    private volatile String installId = UUID.randomUUID().toString();
    private final String sessionId = UUID.randomUUID().toString();
    private volatile SdkLogger logger = new SdkLogger();
    private final ApptimizeController controller;

    SdkStore(ApptimizeController controller) {
        this.controller = controller;
    }

    public void setLogger(SdkLogger logger) {
        this.logger = logger;
    }

    /** Takes the id kept for this install, or keeps this one if none is kept yet. */
    public void restoreInstallId(Context context) {
        this.installId = UserIdStore.loadInstallId(context, this.installId);
    }

    public String getInstallId() {
        return this.installId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void post(Executor executor, final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    logger.error(TAG, e);
                }
            }
        });
    }

    public ScheduledTask createJob(Runnable job) {
        return controller.newTask(job);
    }
}
