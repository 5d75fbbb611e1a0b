package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class NullableStringVariable extends CachedSupplier<String> {
    @Override
    public String resolve() {
        AtomicReference reference = new AtomicReference((Object) null);
        TaskDispatcher.dispatch(new NullableStringLookup(this, reference));
        return (String) reference.get();
    }
}
