package com.apptimize;

/**
 * The application's activity callbacks, to which activity listeners are added.
 */
interface ActivityMonitor {
    void addListener(ActivityListener listener);

    void handleUpdate(StateUpdate update);
}
