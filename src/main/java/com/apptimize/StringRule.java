/*
 * A bucketing seed string that toJson writes as a JSON object with the single key "seed".
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bucketing seed that is a fixed string.
 */
class StringRule extends JsonPayload {
    static final String KEY = "seed";

    private final String value;

    StringRule(String value) {
        this.value = value;
    }

    String getValue() {
        return this.value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY, this.value);
        return json;
    }
}
