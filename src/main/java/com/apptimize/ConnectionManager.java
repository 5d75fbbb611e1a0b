package com.apptimize;

/**
 * Restarts the library's lifecycle when the dashboard asks for it.
 */
class ConnectionManager {
    private final LifecycleController lifecycle;

    ConnectionManager(LifecycleController lifecycle) {
        this.lifecycle = lifecycle;
    }

    synchronized void restart() {
        if (this.lifecycle.isRunning()) {
            this.lifecycle.stop();
        }
        this.lifecycle.start();
    }
}
