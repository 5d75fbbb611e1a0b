/*
 * A generic supplier whose get returns a value of type E.
 */
package com.apptimize;

public interface ValueSupplier<E> {
    E get();
}
