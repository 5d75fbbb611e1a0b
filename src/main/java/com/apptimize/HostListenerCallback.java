package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Hands the events of objects that host views (their views made, their activity, their end) to the task runner.
 */
class HostListenerCallback {
    final TaskRunner runner;

    HostListenerCallback(TaskRunner runner) {
        this.runner = runner;
    }

    void onObjectAttached(Object object, Activity activity, View root, Integer id) {
        runner.recordObjectActivity(object, activity);
        runner.attachObject(object, root, id);
    }

    void onObjectDetached(Object object) {
        runner.detachObject(object);
    }

    void onObjectReleased(Object object) {
        runner.releaseObject(object);
    }
}
