package com.apptimize;

/**
 * Told when the config cache has turned ready, i.e. the server listed this app as disabled: the
 * running core stops.
 */
final class ReadyNotifier {
    private ReadyNotifier() {
    }

    static void notifyReady() {
        Apptimize.stopCore();
    }
}
