/*
 * Holds a plain condition list and child nodes, read from the "conditions" and "nodes" keys and
 * written back to the same keys by toJson. Unlike RuleContainer, it has no separate filter. accept
 * sends it to visitRuleList, whose result decides whether getSubRules is walked.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nodes that apply together when all of the list's conditions hold.
 */
class RuleList implements RuleNode {
    private final List<Condition> conditions;
    private final List<RuleNode> children;

    RuleList(List<Condition> conditions, List<RuleNode> children) {
        // Both lists are read-only views, so getConditions and getSubRules can return them without
        // allowing changes through them.
        this.conditions = Collections.unmodifiableList(conditions);
        this.children = Collections.unmodifiableList(children);
    }

    static RuleList fromJson(JSONObject json, LifecycleController controller) throws JSONException {
        // A missing "conditions" array gives an empty condition list through conditionsFromJson.
        return new RuleList(RuleFilter.conditionsFromJson(json.optJSONArray("conditions"), controller), Event.nodesFromJson(json.optJSONArray("nodes"), controller));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("conditions", Condition.toJsonArray(this.conditions));
        json.put("nodes", Event.nodesToJson(this.children));
        return json;
    }

    List<Condition> getConditions() {
        return this.conditions;
    }

    @Override
    public boolean accept(RuleVisitor visitor) {
        return visitor.visitRuleList(this);
    }

    @Override
    public List<RuleNode> getSubRules() {
        return this.children;
    }
}
