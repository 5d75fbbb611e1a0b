package com.apptimize;

/**
 * Receives the SDK's internal failures and events from every part and hands each one to the log.
 */
class EventBroadcaster implements ErrorReporter {
    private static final String TAG = EventBroadcaster.class.getSimpleName();

    public void report(Enum<?> code) {
        Logger.warn(TAG, code.name());
    }

    public void report(Enum<?> code, Object details) {
        Logger.warn(TAG, code.name() + details);
    }

    @Override
    public void report(ErrorCode code, Throwable error) {
        Logger.warn(TAG, code.name(), error);
    }

    public void report(Events event, Throwable error) {
        Logger.warn(TAG, event.name(), error);
    }

    public void set(Events event, Object value) {
        report(event, value);
    }

    @Override
    public void post(Events event, Runnable task) {
        report(event);
        task.run();
    }
}
