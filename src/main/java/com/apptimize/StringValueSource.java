/*
 * Returns the same string for every evaluation context.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * A constant string.
 */
class StringValueSource extends ValueSource {
    private final String value;

    StringValueSource(String value) {
        this.value = value;
    }

    @Override
    Object getValue(EvaluationContext context) {
        return this.value;
    }

    @Override
    void writeJson(JSONObject json) {
        // Written under the key held at index 26 of Condition.strings.
        json.put(Condition.strings[26], this.value);
    }
}
