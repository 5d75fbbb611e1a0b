/*
 * get runs a StringTask with this provider and an empty reference through TaskRunner.run, and
 * returns the stored string or null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringProvider extends CachedSupplier<String> {
    StringProvider() {
    }

    @Override
    public String get() {
        AtomicReference<String> stringRef = new AtomicReference(null);
        TaskRunner.run(new StringTask(this, stringRef));
        return stringRef.get();
    }
}
