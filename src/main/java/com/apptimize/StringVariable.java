package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariable extends CachedSupplier<String> {
    @Override
    public String resolve() {
        AtomicReference reference = new AtomicReference((Object) null);
        TaskDispatcher.dispatch(new StringLookup(this, reference));
        return (String) reference.get();
    }
}
