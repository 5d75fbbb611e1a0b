/*
 * Value source that looks up its name in the evaluation context's attributes and writes only that
 * name when serialized.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * A user attribute, looked up by name.
 */
class AttributeValueSource extends ValueSource {
    private final String name;

    AttributeValueSource(String name) {
        this.name = name;
    }

    /**
     * Static accessor that lets other code read the private name of a given source.
     */
    static String getAttributeName(AttributeValueSource source) {
        return source.name;
    }

    @Override
    Object getValue(EvaluationContext context) {
        return context.getAttributes().get(this.name);
    }

    @Override
    void writeJson(JSONObject json) {
        // The name goes under a key taken from Condition's shared string table.
        json.put(Condition.strings[33], this.name);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
