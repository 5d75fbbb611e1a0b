package com.apptimize;

/**
 * Runs a callback as the UI dispatcher's tracked callback, on the thread that runs this.
 */
class TrackedCallback extends Callback {
    final UiDispatcher dispatcher;
    final Callback callback;

    TrackedCallback(UiDispatcher dispatcher, Callback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public void run() {
        dispatcher.runTracked(callback);
    }
}
