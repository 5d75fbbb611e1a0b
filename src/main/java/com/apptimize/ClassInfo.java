package com.apptimize;

import java.util.HashMap;

/**
 * The properties that describe a view's class as a target: its class name, the kind of target and its index.
 */
class ClassInfo extends HashMap<String, Object> {
    ClassInfo(Class<?> klass, Integer version, String type) {
        put("class", klass.getName());
        put("type", type);
        if (version != null) {
            put("index", version);
        }
    }
}
