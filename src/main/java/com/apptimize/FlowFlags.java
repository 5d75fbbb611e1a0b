package com.apptimize;

/**
 * Flow flags of the results store and the record collector; they keep their default values.
 */
final class FlowFlags {
    static int value;
    static int state;

    private FlowFlags() {
    }
}
