package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The further conditions a node requires, all of them, beside its targeting filters.
 */
class RuleCondition extends RuleFilter {

    private RuleCondition(List<Condition> conditions) {
        super("conditions", conditions);
    }

    static RuleCondition fromJson(JSONObject json, LifecycleController controller) throws JSONException {
        return new RuleCondition(conditionsFromJson(json.optJSONArray("conditions"), controller));
    }
}
