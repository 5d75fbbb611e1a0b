package com.apptimize;

import org.json.JSONObject;

/**
 * Where a condition's left-hand value comes from: a constant, the device context or a user attribute.
 */
abstract class ValueSource {
    abstract Object getValue(EvaluationContext context);

    abstract void writeJson(JSONObject json);

    /**
     * Whether the value is compared as a version string.
     */
    boolean isVersion(EvaluationContext context) {
        return false;
    }

    void onMissingValue() {
        Logger.verbose(Condition.TAG, Condition.strings[87] + this);
    }
}
