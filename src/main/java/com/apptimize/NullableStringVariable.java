/*
 * Supplies a string from a NullableStringLookup, returning null unless the lookup stores one; a
 * stored value that is not a String would fail the cast.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class NullableStringVariable extends CachedSupplier<String> {
    @Override
    public String get() {
        AtomicReference<Object> reference = new AtomicReference<>(null);
        TaskRunner.run(new NullableStringLookup(this, reference));
        return (String) reference.get();
    }
}
