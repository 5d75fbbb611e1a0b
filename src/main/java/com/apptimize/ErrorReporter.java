package com.apptimize;

/**
 * Receives the SDK's internal failures and events.
 */
interface ErrorReporter {
    void report(ErrorCode code, Throwable error);

    /**
     * Reports the event, then runs its task on the calling thread.
     */
    void post(Events event, Runnable task);
}
