/*
 * A Callback that reports one state change, from previous to next with its reason, to the store's
 * listeners on whatever thread runs it.
 */
package com.apptimize;

/**
 * Tells the store's listeners that its processed state changed.
 */
class StateChangeNotifier extends Callback {
    final ConfigStore store;
    final LocalState previous;
    final LocalState next;
    final ChangeReason reason;

    StateChangeNotifier(ConfigStore store, LocalState previous, LocalState next, ChangeReason reason) {
        this.store = store;
        this.previous = previous;
        this.next = next;
        this.reason = reason;
    }

    @Override
    public void run() {
        // Listeners are called in the iteration order of store.listeners, and each receives the
        // same three values.
        for (StateListener listener : this.store.listeners) {
            listener.onStateChanged(this.previous, this.next, this.reason);
        }
    }
}
