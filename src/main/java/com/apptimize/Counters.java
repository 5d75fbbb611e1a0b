package com.apptimize;

/**
 * Counts kept by the obfuscator's debug paths.
 */
final class Counters {
    static int instanceCount;
}
