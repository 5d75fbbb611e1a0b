/*
 * Declares reflective access to a T-valued property on V targets, and exposes the backing Method.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface PropertyAccessor<T, V> {
    Method getMethod() throws NoSuchMethodException;

    Class<V> getTargetClass();

    void setValue(V target, T value);

    T getValue(V target);
}
