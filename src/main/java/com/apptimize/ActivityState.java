/*
 * Lifecycle stages of an activity, with NONE meaning no stage.
 */
package com.apptimize;

enum ActivityState {
    NONE,
    STARTED,
    RESUMED,
    STOPPED
}
