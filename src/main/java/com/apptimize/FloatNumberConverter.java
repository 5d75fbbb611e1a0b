/*
 * Converts between Number and Float: fromValue narrows any Number through floatValue, so Double
 * 2.5 gives 2.5f and Long 3 gives 3.0f, while toValue returns the Float unchanged.
 */
package com.apptimize;

public class FloatNumberConverter implements Binding<Number, Float> {
    @Override
    public Number toValue(Float value) {
        return value;
    }

    @Override
    public Float fromValue(Number number) {
        return Float.valueOf(number.floatValue());
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Float> getTargetType() {
        return Float.class;
    }
}
