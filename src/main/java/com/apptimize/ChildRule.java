/*
 * Rule node for bucket values from "from", inclusive, up to "to", exclusive, with child nodes
 * below it. It reads and writes the "from", "to" and "nodes" keys and enters visitors through
 * visitChildRule.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The part of a bucketing node that a range of bucket values, from inclusive to exclusive, leads to.
 */
class ChildRule implements RuleNode {
    private final int from;
    private final int to;
    private final List<RuleNode> children;

    ChildRule(int from, int to, List<RuleNode> children) {
        this.from = from;
        this.to = to;
        // The unmodifiable view stops callers of getSubRules from altering the children. It still
        // reflects later changes made to the list passed in.
        this.children = Collections.unmodifiableList(children);
    }

    static ChildRule fromJson(JSONObject json, LifecycleController controller) throws JSONException {
        return new ChildRule(json.getInt("from"), json.getInt("to"), Event.nodesFromJson(json.optJSONArray("nodes"), controller));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("from", this.from);
        json.put("to", this.to);
        json.put("nodes", Event.nodesToJson(this.children));
        return json;
    }

    boolean contains(int bucket) {
        // The range is half-open: with from 0 and to 50, bucket 49 is contained and 50 is not.
        // Ranges 0–50 and 50–100 therefore never overlap.
        return bucket >= this.from && bucket < this.to;
    }

    @Override
    public boolean accept(RuleVisitor visitor) {
        return visitor.visitChildRule(this);
    }

    @Override
    public List<RuleNode> getSubRules() {
        return this.children;
    }
}
