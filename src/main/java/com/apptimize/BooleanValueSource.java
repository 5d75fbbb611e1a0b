package com.apptimize;

import org.json.JSONObject;

/**
 * A constant boolean, given as text; text that is neither true nor false gives no value.
 */
class BooleanValueSource extends ValueSource {
    private final String value;

    BooleanValueSource(String value) {
        this.value = value;
    }

    @Override
    Object getValue(EvaluationContext context) {
        if (Boolean.TRUE.toString().equalsIgnoreCase(this.value)) {
            return Boolean.TRUE;
        }
        if (Boolean.FALSE.toString().equalsIgnoreCase(this.value)) {
            return Boolean.FALSE;
        }
        return null;
    }

    @Override
    void writeJson(JSONObject json) {
        json.put(Condition.strings[24], this.value);
    }
}
