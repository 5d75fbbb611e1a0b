package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

/**
 * Describes the views of the current activity on the UI thread and takes a screenshot; from the
 * store thread the hierarchy is sent when it changed, and the screenshot with it.
 */
class HierarchyTask extends BaseTask {
    final ScheduleHierarchyTask owner;

    HierarchyTask(ScheduleHierarchyTask owner) {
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
                JSONArray hierarchy = listener.runner.describeActivity(activity);
                Bitmap shot = ImageListener.capture(activity);
                JSONArray last = listener.lastHierarchy;
                if (last != null && last.toString().equals(hierarchy.toString())) {
                    listener.lifecycle.getController().execute(new HierarchyCaptureTask(listener, activity, shot, last));
                } else {
                    listener.lastHierarchy = hierarchy;
                    listener.lifecycle.getController().execute(new HierarchyJsonTask(listener, hierarchy, activity, shot));
                }
            }
        });
    }
}
