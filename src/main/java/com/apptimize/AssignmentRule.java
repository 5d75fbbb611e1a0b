/*
 * Holds one assignment rule: the "any" and "all" condition lists and the single data item they
 * lead to. fromJson builds it from the "any", "all" and "item" keys, and toJson writes those same
 * three keys back. The two methods therefore read and write the same JSON shape.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visual change set that applies when any of the rule's "any" conditions holds, or when all of its
 * "all" conditions and the metadata's own conditions hold.
 */
class AssignmentRule {
    private final List<Condition> anyConditions;
    private final List<Condition> allConditions;
    private final DataItem assignment;

    AssignmentRule(List<Condition> anyConditions, List<Condition> allConditions, DataItem assignment) {
        this.anyConditions = anyConditions;
        this.allConditions = allConditions;
        this.assignment = assignment;
    }

    /**
     * DataItem.fromJson reads an array, so the item object is wrapped in a one-element array and
     * the first result is taken. A missing "item" throws JSONException, but a missing "any" or
     * "all" reaches conditionsFromJson as null.
     */
    static AssignmentRule fromJson(JSONObject json, LifecycleController controller) throws JSONException {
        return new AssignmentRule(RuleFilter.conditionsFromJson(json.optJSONArray("any"), controller),
                RuleFilter.conditionsFromJson(json.optJSONArray("all"), controller),
                DataItem.fromJson(new JSONArray().put(json.getJSONObject("item"))).get(0));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("any", Condition.toJsonArray(this.anyConditions));
        json.put("all", Condition.toJsonArray(this.allConditions));
        json.put("item", this.assignment.toJson());
        return json;
    }

    List<Condition> getAnyConditions() {
        return this.anyConditions;
    }

    List<Condition> getAllConditions() {
        return this.allConditions;
    }

    DataItem getAssignment() {
        return this.assignment;
    }
}
