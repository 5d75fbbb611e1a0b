package com.apptimize;

/**
 * A counter, bumped only when a control flag is set.
 */
final class FlowCounter {
    static int count;
}
