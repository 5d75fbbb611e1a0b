/*
 * Collects key to ValueType pairs through a chainable put, where a repeated key keeps the last
 * value, and build hands the map to a new Params.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {
    private Map<String, ValueType> map = new HashMap<>();

    public ParamsBuilder put(String key, ValueType value) {
        map.put(key, value);
        return this;
    }

    public Params build() {
        return new Params(map);
    }
}
