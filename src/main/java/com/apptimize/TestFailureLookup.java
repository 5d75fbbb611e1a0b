/*
 * Looks up a RuntimeException for a test. get hands this object, which carries the test, its name
 * and its options, plus an empty AtomicReference to a ReturnValueTask, and returns null if nothing
 * is stored.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class TestFailureLookup extends CachedSupplier<RuntimeException> {
    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    TestFailureLookup(ApptimizeTest test, String testName, ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException get() {
        AtomicReference<RuntimeException> exception = new AtomicReference<>();
        TaskRunner.run(new ReturnValueTask(this, exception));
        return exception.get();
    }
}
