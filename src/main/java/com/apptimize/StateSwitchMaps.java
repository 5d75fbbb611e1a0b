/*
 * Maps each enum ordinal to a fixed case number, starting at 1.
 */
package com.apptimize;

/**
 * The case numbers that ExperimentLoader's switches give each state.
 */
final class StateSwitchMaps {
    static final int[] activityStates = new int[ActivityState.values().length];
    static final int[] runStates = new int[RunState.values().length];

    static {
        // Any ordinal not set here keeps the array default of 0, so a state that is not listed
        // maps to case 0.
        activityStates[ActivityState.RESUMED.ordinal()] = 1;
        activityStates[ActivityState.STOPPED.ordinal()] = 2;
        activityStates[ActivityState.STARTED.ordinal()] = 3;
        runStates[RunState.RUNNING.ordinal()] = 1;
        runStates[RunState.PAUSING.ordinal()] = 2;
        runStates[RunState.PAUSED.ordinal()] = 3;
        runStates[RunState.INITIAL.ordinal()] = 4;
    }
}
