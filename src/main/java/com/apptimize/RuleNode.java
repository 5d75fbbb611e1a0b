package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of the metadata tree.
 */
interface RuleNode {
    /**
     * Hands this node to the visitor's method for its kind; returns whether its sub-rules are visited.
     */
    boolean accept(RuleVisitor visitor);

    List<RuleNode> getSubRules();

    JSONObject toJson() throws JSONException;
}
