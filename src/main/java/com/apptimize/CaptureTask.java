package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Takes a screenshot of the current activity on the UI thread and has it sent from the store thread.
 */
class CaptureTask extends BaseTask {
    final ScheduleCaptureTask owner;

    CaptureTask(ScheduleCaptureTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final ImageListener listener = this.owner.imageListener;
        this.owner.scheduler.dispatch(new ActivityTask() {
            @Override
            void runOn(Activity activity) {
                if (activity == null) {
                    return;
                }
                Bitmap shot = ImageListener.capture(activity);
                listener.lifecycle.getController().execute(new ScreenshotTask(listener, activity, shot));
            }
        });
    }
}
