/*
 * Supplies an attribute's value: get() runs an AttributeLookup through TaskRunner with a reference
 * that starts at null, and returns whatever the reference holds afterwards.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AttributeVariable extends CachedSupplier<Object> {
    final String attributeName;

    AttributeVariable(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public Object get() {
        AtomicReference<Object> reference = new AtomicReference<>(null);
        TaskRunner.run(new AttributeLookup(this, reference));
        return reference.get();
    }
}
