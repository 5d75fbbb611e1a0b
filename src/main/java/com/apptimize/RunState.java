/*
 * Lists the four states a run can be in: initial, running, pausing and paused.
 */
package com.apptimize;

enum RunState {
    INITIAL,
    RUNNING,
    PAUSING,
    PAUSED
}
