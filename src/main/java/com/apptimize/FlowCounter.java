package com.apptimize;

/**
 * Obfuscator counter, bumped only when a control flag is set.
 */
final class FlowCounter {
    static int count;
}
