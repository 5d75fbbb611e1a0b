package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One seed of a bucketing hash: a fixed string, or the user's key.
 */
public abstract class JsonPayload {

    public abstract JSONObject toJson() throws JSONException;

    static JsonPayload fromJson(JSONObject json) throws JSONException {
        if (json.has(StringRule.KEY)) {
            return new StringRule(json.getString(StringRule.KEY));
        }
        return new KeyValuePayload();
    }
}
