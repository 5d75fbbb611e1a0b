/*
 * Declares a background-state query and registration of listeners that receive foreground and
 * background events.
 */
package com.apptimize;

public interface TaskHandler {
    boolean isInBackground();

    void register(ForegroundListener foregroundListener);
}
