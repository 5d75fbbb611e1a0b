package com.apptimize;

/**
 * A flag read by ActivityLifecycleDispatcher; nothing sets it, so it keeps its default value.
 */
final class DispatchSettings {
    static boolean debugMode;
}
