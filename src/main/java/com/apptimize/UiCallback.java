package com.apptimize;

/**
 * Runs a callback at once on the main thread; from any other thread, queues it for the main thread.
 */
class UiCallback extends Callback {
    final UiDispatcher dispatcher;
    final Callback callback;

    UiCallback(UiDispatcher dispatcher, Callback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (AndroidUtils.isMainThread()) {
            callback.run();
        } else {
            dispatcher.enqueueSafely(callback);
        }
    }
}
