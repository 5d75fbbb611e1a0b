/*
 * Holds everything needed to install a fetched session. The install runs under the store's lock,
 * so the version check and the change of the active session happen as one step.
 */
package com.apptimize;

import java.util.Set;

/**
 * Once new metadata's parts are fetched: keeps the session and processes the metadata, unless newer
 * metadata was kept meanwhile, then runs the callback.
 */
class LoadedMetadataCallback extends Callback {
    final ConfigStore store;
    final int version;
    final SessionInfo next;
    final Event event;
    final StoreSnapshot result;
    final Set<Long> updatedVariables;
    final boolean transitionDisabled;
    final EvaluationContext attrs;
    final Callback callback;

    LoadedMetadataCallback(ConfigStore store, int version, SessionInfo next, Event event, StoreSnapshot result, Set<Long> updatedVariables, boolean transitionDisabled, EvaluationContext attrs, Callback callback) {
        this.store = store;
        this.version = version;
        this.next = next;
        this.event = event;
        this.result = result;
        this.updatedVariables = updatedVariables;
        this.transitionDisabled = transitionDisabled;
        this.attrs = attrs;
        this.callback = callback;
    }

    @Override
    public void run() {
        synchronized (this.store) {
            SessionInfo current = this.store.getSnapshot();
            // The new session is installed when none is held, when the held one has no update, or
            // when the held update's version is not newer. For example, with held version 5,
            // versions 5 and 6 install; with held version 7, version 5 is skipped.
            if (current == null || current.getUpdate() == null || current.getUpdate().getVersion() <= this.version) {
                // The active session is replaced first, then the snapshot is processed with that
                // same session.
                this.store.activeHolder.set(this.next);
                this.store.processSnapshot(this.event, this.result, this.next, this.updatedVariables, this.transitionDisabled, this.attrs);
            }
        }
        // The callback runs outside the lock, whether or not this metadata was installed.
        if (this.callback != null) {
            this.callback.run();
        }
    }
}
