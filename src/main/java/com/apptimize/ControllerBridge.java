/*
 * Relays time and name reports to the runner's ConfigStore; TaskRunner hands one of these to its
 * TrackerContext.
 */
package com.apptimize;

public class ControllerBridge {
    final TaskRunner runner;

    public ControllerBridge(TaskRunner runner) {
        this.runner = runner;
    }

    public void reportTime(Long millis) {
        // A null time is dropped, so it is never unboxed.
        if (millis != null) {
            this.runner.configStore.recordTime(millis.longValue());
        }
    }

    public void reportName(String name) {
        this.runner.configStore.recordName(name);
    }
}
