/*
 * Supplies a string from a StringLookup run through TaskRunner, or null if the lookup stores
 * nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariable extends CachedSupplier<String> {
    @Override
    public String get() {
        AtomicReference reference = new AtomicReference(null);
        TaskRunner.run(new StringLookup(this, reference));
        return (String) reference.get();
    }
}
