package com.apptimize;

/**
 * A flag read by UiDispatcher; nothing sets it, so it keeps its default value.
 */
final class ScreenTracker {
    static int sentinel;
}
