/*
 * Holds one test node of the metadata tree: a filter read from "filters", a condition list read
 * from "conditions", and child nodes read from "nodes", all parsed with the same lifecycle
 * controller. toJson writes those three keys back, so a container survives a round trip through
 * fromJson. getRules and getSecondaryRules return the two condition lists separately. accept hands
 * the node to visitRuleContainer, whose result decides whether the children are walked.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A test: the nodes that lead to its variants, for users that its filters and conditions target.
 */
class RuleContainer implements RuleNode, ConfigSource {
    private final RuleFilter filter;
    private final RuleCondition condition;
    private final List<RuleNode> children;

    RuleContainer(RuleFilter filter, RuleCondition condition, List<RuleNode> children) {
        this.filter = filter;
        this.condition = condition;
        // The list is wrapped read-only so getSubRules can hand it out without letting callers
        // change the tree. The caller's list is not copied, so later changes to it still show
        // through.
        this.children = Collections.unmodifiableList(children);
    }

    static RuleContainer fromJson(JSONObject json, LifecycleController controller) throws JSONException {
        return new RuleContainer(RuleFilter.fromJson(json, controller), RuleCondition.fromJson(json, controller), Event.nodesFromJson(json.optJSONArray("nodes"), controller));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        this.filter.writeJson(json);
        this.condition.writeJson(json);
        json.put("nodes", Event.nodesToJson(this.children));
        return json;
    }

    @Override
    public List<Condition> getRules() {
        return this.filter.getConditions();
    }

    @Override
    public List<Condition> getSecondaryRules() {
        return this.condition.getConditions();
    }

    @Override
    public boolean accept(RuleVisitor visitor) {
        return visitor.visitRuleContainer(this);
    }

    @Override
    public List<RuleNode> getSubRules() {
        return this.children;
    }
}
