/*
 * Base for the package's ValueSupplier implementations; each instance gets a name from
 * AppLogger.nameOf when it is constructed.
 */
package com.apptimize;

public abstract class CachedSupplier<E> implements ValueSupplier<E> {
    private String name = AppLogger.nameOf(this);
    public static boolean ready = false;

    public String getName() {
        return this.name;
    }
}
