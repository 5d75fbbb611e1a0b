package com.apptimize;

import java.util.Set;

/**
 * Once the stored metadata's parts are taken from what was stored: processes it again, if it is not
 * older than the metadata kept, then runs the callback.
 */
class PreloadedMetadataCallback extends Callback {
    final ConfigStore store;
    final Update update;
    final StoreSnapshot result;
    final SessionInfo current;
    final Set<Long> updatedVariables;
    final boolean transitionDisabled;
    final EvaluationContext attrs;
    final Callback callback;

    PreloadedMetadataCallback(ConfigStore store, Update update, StoreSnapshot result, SessionInfo current, Set<Long> updatedVariables, boolean transitionDisabled, EvaluationContext attrs, Callback callback) {
        this.store = store;
        this.update = update;
        this.result = result;
        this.current = current;
        this.updatedVariables = updatedVariables;
        this.transitionDisabled = transitionDisabled;
        this.attrs = attrs;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.store.applyIfNewer(this.update, this.result, this.current, this.updatedVariables, this.transitionDisabled, this.attrs);
        this.callback.run();
    }
}
