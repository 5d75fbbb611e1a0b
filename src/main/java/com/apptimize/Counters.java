package com.apptimize;

/**
 * Counts kept by debug paths.
 */
final class Counters {
    static int instanceCount;
}
