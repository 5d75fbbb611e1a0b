package com.apptimize;

/**
 * The loop flag of the trigger rule collector; it keeps its default value.
 */
final class LoopGuard {
    static int flag;

    private LoopGuard() {
    }
}
