/*
 * Fetches event data maps keyed by long: get runs an EventDataTask with this provider and an
 * AtomicReference starting at null, and returns null if the task stores nothing.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class EventDataProvider extends CachedSupplier<Map<Long, Map<String, Object>>> {
    final ApptimizeOptions options;

    EventDataProvider(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<Long, Map<String, Object>> get() {
        AtomicReference<Map<Long, Map<String, Object>>> ref = new AtomicReference(null);
        TaskRunner.run(new EventDataTask(this, ref));
        return ref.get();
    }
}
