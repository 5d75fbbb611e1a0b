/*
 * Reads the base offsets of long, int, byte and Object arrays, and the element scale of Object
 * arrays, by reflection on the runtime's Unsafe instance.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The array layout of this runtime as sun.misc.Unsafe reports it, handed to the native library at init.
 */
final class UnsafeOffsets {
    final long primaryOffset;
    final long secondaryOffset;
    final long tertiaryOffset;
    final long baseOffset;
    final long extraOffset;

    UnsafeOffsets() throws ReflectiveOperationException {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field field = unsafeClass.getDeclaredField("theUnsafe");
        // The field is private, so it is made accessible first; if this or any lookup fails, the
        // constructor throws.
        field.setAccessible(true);
        Object unsafe = field.get(null);
        Method base = unsafeClass.getMethod("arrayBaseOffset", Class.class);
        Method scale = unsafeClass.getMethod("arrayIndexScale", Class.class);
        this.primaryOffset = ((Number) base.invoke(unsafe, long[].class)).longValue();
        this.secondaryOffset = ((Number) base.invoke(unsafe, int[].class)).longValue();
        this.tertiaryOffset = ((Number) base.invoke(unsafe, byte[].class)).longValue();
        this.baseOffset = ((Number) base.invoke(unsafe, Object[].class)).longValue();
        // This value is the width in bytes of each Object array slot.
        this.extraOffset = ((Number) scale.invoke(unsafe, Object[].class)).longValue();
    }
}
