/*
 * Binds a type to itself: values pass through unchanged in both directions, and the same class is
 * reported as source and target. The constructor is private, so instances come only from of().
 */
package com.apptimize;

public class IdentityConverter<T> implements Binding<T, T> {
    private Class<T> type;
    public static int instanceCount;

    private IdentityConverter(Class<T> type) {
        this.type = type;
    }

    public static <T> IdentityConverter<T> of(Class<T> type) {
        return new IdentityConverter<>(type);
    }

    @Override
    public T toValue(T value) {
        return value;
    }

    @Override
    public T fromValue(T value) {
        return value;
    }

    @Override
    public Class<T> getSourceType() {
        return this.type;
    }

    @Override
    public Class<T> getTargetType() {
        return this.type;
    }
}
