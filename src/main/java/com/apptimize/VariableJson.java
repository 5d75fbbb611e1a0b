package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object describing a dynamic variable for the dashboard: its name, type and default value.
 */
class VariableJson extends JSONObject {
    final MessageHandler handler;
    final ApptimizeVar variable;

    VariableJson(MessageHandler handler, ApptimizeVar variable, String type, Object defaultValue) throws JSONException {
        this.handler = handler;
        this.variable = variable;
        put("name", ApptimizeVars.nameOf(variable));
        put("type", type);
        put("nestedType", ApptimizeVars.nestedTypeOf(variable));
        put("defaultValue", JSONObject.wrap(defaultValue));
    }
}
