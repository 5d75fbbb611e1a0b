package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Hands the dashboard's commands to the task runner: changes to preview on the current
 * activity, image data, pairing commands and requests for the current views.
 */
class RunnerMessageListener implements CommandCallback {
    final TaskRunner runner;

    RunnerMessageListener(TaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public void notifyChanged() {
        runner.postDeferredUpdate();
    }

    @Override
    public void onCommand(JSONObject message) {
        runner.applyConfig(message);
    }

    @Override
    public void onData(JSONObject message) {
        runner.imageLoader.handleImageJson(message);
    }

    @Override
    public void onPayload(JSONObject message) {
        runner.applyConfig(message);
    }

    @Override
    public void onMessage(JSONObject message) {
        runner.applyConfig(message);
    }

    @Override
    public void onUpdate(final JSONObject message) {
        runner.executor.dispatch(new ActivityTask() {
            @Override
            void runOn(Activity activity) {
                runner.applyActivityConfig(activity, message);
            }
        });
    }

    @Override
    public void onRequest(JSONObject message) {
        runner.flush();
    }
}
