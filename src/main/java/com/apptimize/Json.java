package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between org.json values and plain maps and lists, as they are sent between processes.
 */
final class Json {
    private Json() {
    }

    /**
     * Turns a JSON value into plain values: objects into maps, arrays into lists, JSON null into null.
     */
    static Object unwrap(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, unwrap(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    static Map toMap(JSONObject object) {
        try {
            return (Map) unwrap(object);
        } catch (JSONException e) {
            // every key read comes from the object's own key set
            throw new IllegalStateException(e);
        }
    }

    static List<Object> toList(JSONArray array) throws JSONException {
        return (List<Object>) unwrap(array);
    }

    /**
     * Turns plain values back into JSON: maps into objects, collections and arrays into arrays.
     */
    static Object wrap(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return toJson((Map) value);
        }
        if (value instanceof Collection) {
            return toJsonArray(new ArrayList<Object>((Collection) value));
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (Object[]) value) {
                list.add(item);
            }
            return toJsonArray(list);
        }
        return value;
    }

    static JSONObject toJson(Map values) throws JSONException {
        JSONObject object = new JSONObject();
        for (Object entry : values.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            object.put(String.valueOf(e.getKey()), wrap(e.getValue()));
        }
        return object;
    }

    static JSONArray toJsonArray(List values) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(wrap(value));
        }
        return array;
    }

    static Map<String, String> toStringMap(JSONObject object) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.optString(key, null));
        }
        return map;
    }

    /**
     * Whether a value read from a view equals the value given in JSON; numbers compare by value.
     */
    static boolean matches(Object actual, Object expected) throws JSONException {
        Object plainActual = unwrap(actual);
        Object plainExpected = unwrap(expected);
        if (plainActual == null || plainExpected == null) {
            return plainActual == plainExpected;
        }
        if (plainActual instanceof Number && plainExpected instanceof Number) {
            return ((Number) plainActual).doubleValue() == ((Number) plainExpected).doubleValue();
        }
        return plainActual.equals(plainExpected);
    }
}
