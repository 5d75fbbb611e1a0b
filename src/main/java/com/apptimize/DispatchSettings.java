package com.apptimize;

/**
 * Obfuscator flag read by ActivityLifecycleDispatcher; it keeps its default value.
 */
final class DispatchSettings {
    static boolean debugMode;
}
