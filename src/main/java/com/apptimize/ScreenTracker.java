package com.apptimize;

/**
 * Obfuscator flag read by UiDispatcher; it keeps its default value.
 */
final class ScreenTracker {
    static int sentinel;
}
