package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes an image value of one JSON type and collects the image URIs it names into a session store.
 */
class Adapter<T> {
    private static final Class<?>[] VALUE_TYPES = {String.class, JSONArray.class, JSONObject.class};

    private final Class<T> valueType;
    private final SessionStore store;

    private Adapter(Class<T> valueType, SessionStore store) {
        this.valueType = valueType;
        this.store = store;
    }

    static Adapter<String> forStore(SessionStore store) {
        return new Adapter<String>(String.class, store);
    }

    Class<T> getValueType() {
        return valueType;
    }

    void setValue(T value) {
        collect(value);
    }

    private void collect(Object value) {
        if (value instanceof String) {
            try {
                store.add(new URI((String) value));
            } catch (URISyntaxException e) {
                throw new UnsupportedTypeException(e.getMessage());
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                collect(array.opt(i));
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                collect(object.opt(keys.next()));
            }
        }
    }

    /**
     * Returns a binding for values of the JSON type of the given name, or null if there is none.
     */
    Adapter<?> bindingFor(String typeName) {
        for (Class<?> type : VALUE_TYPES) {
            if (type.getSimpleName().equals(typeName)) {
                return new Adapter<Object>((Class<Object>) type, store);
            }
        }
        return null;
    }
}
