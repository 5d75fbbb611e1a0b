package com.apptimize;

import org.json.JSONObject;

/**
 * A constant number, given as text; text that isn't a number gives no value.
 */
class NumberValueSource extends ValueSource {
    private final String value;

    NumberValueSource(String value) {
        this.value = value;
    }

    @Override
    Object getValue(EvaluationContext context) {
        try {
            return Double.valueOf(this.value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    void writeJson(JSONObject json) {
        json.put(Condition.strings[32], this.value);
    }
}
