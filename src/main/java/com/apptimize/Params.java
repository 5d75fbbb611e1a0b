package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** The parameters a {@link ParamsBuilder} built: each name with its value type. */
public class Params {
    private final Map<String, ValueType> types;

    Params(Map<String, ValueType> types) {
        this.types = new HashMap<>(types);
    }

    public ValueType get(String name) {
        return types.get(name);
    }
}
