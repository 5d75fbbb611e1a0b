package com.apptimize;

/**
 * Converts property values between a source type and a target type.
 */
interface Binding<S, T> {
    S toValue(T value);

    T fromValue(S value);

    Class<S> getSourceType();

    Class<T> getTargetType();
}
