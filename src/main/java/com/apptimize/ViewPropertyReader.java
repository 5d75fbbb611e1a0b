package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registry of view properties: finds the properties that apply to a view, reads them as JSON
 * and hooks the methods that change them so that the view's node hears of each change.
 */
class ViewPropertyReader {
    private final List<PropertyDescriptor<?, ?, ?>> properties = new ArrayList<>();
    private TrackerContext trackerContext;

    void setTrackerContext(TrackerContext trackerContext) {
        this.trackerContext = trackerContext;
    }

    void add(final PropertyDescriptor<?, ?, ?> property) {
        this.properties.add(property);
        if (this.trackerContext == null) {
            return;
        }
        try {
            HookRegistry.registerIfAbsent(property.getMethod(), new MethodHook() {
                @Override
                public void onInvoke(Method method, Object view, Object[] args) {
                    trackerContext.onMethodCalled(view, property, method);
                }
            });
        } catch (NoSuchMethodException e) {
            Logger.debug(ViewNode.TAG, property.getName(), e);
        }
    }

    /** Returns the property of the given name that applies to the view, or null. */
    PropertyDescriptor<?, ?, ?> resolve(View view, String name) {
        for (PropertyDescriptor<?, ?, ?> property : this.properties) {
            if (property.getName().equals(name) && property.appliesTo(view)) {
                return property;
            }
        }
        return null;
    }

    /** Reads each property that applies to the view, skipping those it can't read. */
    JSONArray readAll(View view) throws JSONException {
        JSONArray result = new JSONArray();
        Set<String> names = new HashSet<>();
        for (PropertyDescriptor<?, ?, ?> property : this.properties) {
            if (!property.appliesTo(view) || !names.add(property.getName())) {
                continue;
            }
            Object value;
            try {
                value = property.read(view);
            } catch (JSONException e) {
                Logger.debug(ViewNode.TAG, property.getName(), e);
                continue;
            } catch (UnsupportedTypeException e) {
                Logger.debug(ViewNode.TAG, property.getName(), e);
                continue;
            }
            JSONObject entry = new JSONObject();
            entry.put(ViewNode.lookupStrings[2], property.getName());
            entry.put(ViewNode.lookupStrings[3], value);
            entry.put("type", property.getType().name());
            result.put(entry);
        }
        return result;
    }

    /**
     * A lookup of the view's property values by name for matching: a value kept from before
     * the changes were applied comes first, else the current one.
     */
    ValueLookup lookup(final View view, final Map<PropertyDescriptor<?, ?, ?>, Object> stored) {
        return new ValueLookup() {
            @Override
            public Object lookup(String name) {
                PropertyDescriptor<?, ?, ?> property = resolve(view, name);
                if (property == null) {
                    return null;
                }
                if (stored.containsKey(property)) {
                    return stored.get(property);
                }
                try {
                    return property.read(view);
                } catch (JSONException e) {
                    return null;
                } catch (UnsupportedTypeException e) {
                    return null;
                }
            }
        };
    }
}
