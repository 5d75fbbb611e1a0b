/*
 * A condition operand whose value is looked up by name in the context's NamedValueLookup. The same
 * value decides whether comparisons treat it as a version.
 */
package com.apptimize;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A value of the device and app context (versions, model, ...) looked up by name; version strings
 * are compared as versions.
 */
class ContextValueSource extends ValueSource {
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");

    private final String name;

    ContextValueSource(String name, LifecycleController lifecycle) {
        this.name = name;
    }

    @Override
    Object getValue(EvaluationContext context) {
        NamedValueLookup lookup = context.getLookup();
        // A missing lookup or a missing name gives null, so the lookup is never asked for an
        // absent key.
        if (lookup == null || !lookup.containsKey(this.name)) {
            return null;
        }
        return lookup.getValue(this.name);
    }

    @Override
    boolean isVersion(EvaluationContext context) {
        Object value = getValue(context);
        // Needs digits and at least one dot: "1.2" and "10.0.3" match, while "1" and "1.2b" do
        // not.
        return value instanceof String && VERSION.matcher((String) value).matches();
    }

    @Override
    void writeJson(JSONObject json) {
        json.put(Condition.strings[30], this.name);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
