/*
 * Immutable map of named property values, built from a JSON object or a map and written back as
 * JSON. matchCount compares it key by key with another instance, using a fallback lookup for
 * missing keys, while equals compares the two maps directly.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReflectedClass implements Serializable {
    /**
     * Wrapped as unmodifiable in both constructors, so it does not change after construction.
     */
    private final Map<String, Object> properties;

    public ReflectedClass(JSONObject jo) {
        Map<String, Object> p = new HashMap<String, Object>();
        Iterator<String> iter = jo.keys();

        while (iter.hasNext()) {
            String key = iter.next();

            // Null keys are skipped, and each value goes through Json.unwrap before it is stored.
            if (key != null) {
                p.put(key, Json.unwrap(jo.get(key)));
            }
        }

        // Runs while the map is still mutable, before it is frozen.
        ReflectionCache.convertStringValue(p);

        properties = Collections.unmodifiableMap(p);
    }

    public ReflectedClass(Map<String, Object> p) {
        // Copies the caller's map first, so the caller's later changes do not reach this object.
        properties = Collections.unmodifiableMap(new HashMap<String, Object>(p));
    }

    public JSONObject toJson() {
        return new JSONObject(properties);
    }

    /**
     * Counts the properties that match the given ones, falling back to the lookup for keys
     * the given object doesn't have. Returns -1 as soon as one property doesn't match.
     */
    public int matchCount(ReflectedClass other, ValueLookup fallback) {
        // Example: this {a:1,b:2} against other {a:1}, with a fallback returning 2 for b, gives 2.
        // A fallback value of 3 gives -1. An object with no properties gives 0.
        int matchCount = 0;
        for (String key : properties.keySet()) {
            Object entry;
            if (other.properties.containsKey(key)) {
                entry = other.properties.get(key);
            } else {
                entry = fallback.lookup(key);
            }

            if (ApptimizeUtils.numericEquals(properties.get(key), entry)) {
                ++matchCount;
            } else {
                return -1;
            }
        }

        return matchCount;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReflectedClass)) {
            return false;
        }

        ReflectedClass ref = (ReflectedClass)o;

        // Equal exactly when both property maps are equal.
        return properties.equals(ref.properties);
    }

    public static List<ReflectedClass> listFromJson(JSONArray ja) {
        List<ReflectedClass> ret = new ArrayList<ReflectedClass>();
        for (int i = 0; i < ja.length(); i++) {
            // Produces one element per array entry, in order; org.json throws if an entry is not
            // an object.
            ret.add(new ReflectedClass(ja.getJSONObject(i)));
        }

        return ret;
    }

    public static JSONArray listToJson(List<ReflectedClass> p) {
        JSONArray ja = new JSONArray();
        for (ReflectedClass pc : p) {
            ja.put(pc.toJson());
        }

        return ja;
    }
}
