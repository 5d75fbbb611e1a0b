/*
 * get collects test info keyed by string through a TestInfoMapTask run by TaskRunner.run, passing
 * this provider and a reference that starts at null.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class TestInfoMapProvider extends CachedSupplier<Map<String, ApptimizeTestInfo>> {
    final ApptimizeOptions options;

    TestInfoMapProvider(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<String, ApptimizeTestInfo> get() {
        AtomicReference<Map<String, ApptimizeTestInfo>> testsInfo = new AtomicReference<>(null);
        TaskRunner.run(new TestInfoMapTask(this, testsInfo));
        return testsInfo.get();
    }
}
