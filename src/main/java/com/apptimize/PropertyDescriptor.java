package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named property of views of one class: reads it as a JSON value and applies a JSON value to it,
 * through an accessor for the raw value and a converter between the raw and the JSON value.
 *
 * @param <V> the view class
 * @param <T> the raw value type
 * @param <J> the JSON value type
 */
public class PropertyDescriptor<V, T, J> {
    private final String name;
    private final PropertyType type;
    private final Binding<J, T> converter;
    private final PropertyAccessor<T, V> accessor;

    private PropertyDescriptor(String name, PropertyType type, Binding<J, T> converter, PropertyAccessor<T, V> accessor) {
        this.name = name;
        this.type = type;
        this.converter = converter;
        this.accessor = accessor;
    }

    public static <V, T, J> PropertyDescriptor<V, T, J> create(String name, PropertyType type, Binding<J, T> converter, PropertyAccessor<T, V> accessor) {
        return new PropertyDescriptor<>(name, type, converter, accessor);
    }

    public String getName() {
        return this.name;
    }

    public PropertyType getType() {
        return this.type;
    }

    /** The method that changes this property; calls to it are hooked. */
    public Method getMethod() throws NoSuchMethodException {
        return this.accessor.getMethod();
    }

    public boolean appliesTo(View view) {
        return this.accessor.getTargetClass().isInstance(view);
    }

    private V target(View view) {
        if (!appliesTo(view)) {
            throw new UnsupportedTypeException(view.getClass().getName());
        }
        return this.accessor.getTargetClass().cast(view);
    }

    /** Reads the property of the view as a JSON value. */
    public Object read(View view) throws JSONException {
        J value = this.converter.toValue(this.accessor.getValue(target(view)));
        if (value instanceof Number) {
            JSONObject.numberToString((Number) value);
        }
        Object wrapped = JSONObject.wrap(value);
        if (wrapped == null) {
            throw new UnsupportedTypeException(String.valueOf(value));
        }
        return wrapped;
    }

    /** Sets the property of the view from a JSON value. */
    public void apply(View view, Object value) {
        Class<J> jsonType = this.converter.getSourceType();
        if (!jsonType.isInstance(value)) {
            throw new UnsupportedTypeException(String.valueOf(value));
        }
        this.accessor.setValue(target(view), this.converter.fromValue(jsonType.cast(value)));
    }
}
