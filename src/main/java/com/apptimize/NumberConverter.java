package com.apptimize;

/**
 * Converts between a JSON number and an int property value.
 */
class NumberConverter implements Binding<Number, Integer> {
    @Override
    public Number toValue(Integer value) {
        return value;
    }

    @Override
    public Integer fromValue(Number value) {
        return Integer.valueOf(value.intValue());
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }
}
