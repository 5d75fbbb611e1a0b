/*
 * Converts between Integer and PlaceholderVariable in both directions. fromValue wraps the integer
 * with null as the first constructor argument, and toValue returns getValue(). The type getters
 * report Integer as the source and PlaceholderVariable as the target.
 */
package com.apptimize;

public class IntegerPhConverter implements Binding<Integer, PlaceholderVariable> {
    @Override
    public PlaceholderVariable fromValue(Integer variablePrimitive) {
        return new PlaceholderVariable(null, variablePrimitive);
    }

    @Override
    public Integer toValue(PlaceholderVariable placeholderVariable) {
        return placeholderVariable.getValue();
    }

    @Override
    public Class<Integer> getSourceType() {
        return Integer.class;
    }

    @Override
    public Class<PlaceholderVariable> getTargetType() {
        return PlaceholderVariable.class;
    }
}
