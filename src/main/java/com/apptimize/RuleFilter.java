/*
 * Parses a JSON array of condition objects into Condition instances and writes them back under the
 * key the filter was built with. RuleCondition and RuleList share the static conditionsFromJson.
 * fromJson fixes the key at "filters", so a filter read from that key is written back to the same
 * key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conditions that a node's targeting requires, all of them, kept under one key of the node's JSON.
 */
class RuleFilter {
    private final String key;
    private final List<Condition> conditions;

    RuleFilter(String key, List<Condition> conditions) {
        this.key = key;
        this.conditions = Collections.unmodifiableList(conditions);
    }

    static RuleFilter fromJson(JSONObject json, LifecycleController controller) throws JSONException {
        return new RuleFilter("filters", conditionsFromJson(json.optJSONArray("filters"), controller));
    }

    void writeJson(JSONObject json) throws JSONException {
        // The key is written even when the list is empty, so a node parsed with no filters still
        // gets an entry on output.
        json.put(this.key, Condition.toJsonArray(this.conditions));
    }

    List<Condition> getConditions() {
        return this.conditions;
    }

    /**
     * A missing array, which optJSONArray returns as null, yields an empty list instead of an
     * error. An element that is not a JSON object makes getJSONObject throw JSONException, which
     * ends the whole parse.
     */
    static List<Condition> conditionsFromJson(JSONArray array, LifecycleController controller) throws JSONException {
        List<Condition> conditions = new ArrayList<Condition>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                conditions.add(Condition.fromJson(array.getJSONObject(i), controller));
            }
        }
        return conditions;
    }
}
