package com.apptimize;

/**
 * Sets the id under which this user is tracked, now or once the engine is there.
 */
final class TrackIdRunner {
    final String id;

    TrackIdRunner(String id) {
        this.id = id;
    }

    void run() {
        TaskRunner.run(new TrackIdTask(this));
    }
}
