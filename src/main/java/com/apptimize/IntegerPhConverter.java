package com.apptimize;

public class IntegerPhConverter implements Binding<Integer, PlaceholderVariable> {
    @Override
    public PlaceholderVariable toTarget(Integer variablePrimitive) {
        return new PlaceholderVariable(null, variablePrimitive);
    }

    @Override
    public Integer toSource(PlaceholderVariable placeholderVariable) {
        return placeholderVariable.getValue();
    }

    @Override
    public Class<Integer> getSourceClass() {
        return Integer.class;
    }

    @Override
    public Class<PlaceholderVariable> getTargetClass() {
        return PlaceholderVariable.class;
    }
}
