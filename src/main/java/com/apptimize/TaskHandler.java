package com.apptimize;

public interface TaskHandler {
    boolean isReady();

    void register(ForegroundListener foregroundListener);
}
