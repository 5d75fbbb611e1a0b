/*
 * A traversal listener that decides, for each visited node, whether the node's own conditions and
 * the conditions of every node above it hold for the evaluation context. Before its children are
 * visited, each node stores its result under each child, and get returns the result of the node
 * visited most recently.
 */
package com.apptimize;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows the traversal and tells whether the current node and all the nodes above it have their
 * conditions hold for the user's context.
 */
class ContextFilter extends Listener implements FlagHolder {
    private final EvaluationContext context;
    /**
     * Keyed by identity, so two equal-looking nodes at different places in the tree keep separate
     * inherited results.
     */
    private final Map<RuleNode, Boolean> parentResults = new IdentityHashMap<RuleNode, Boolean>();
    private Boolean current = Boolean.TRUE;

    ContextFilter(EvaluationContext context) {
        this.context = context;
    }

    @Override
    void onEvent(RuleNode node) {
        Boolean inherited = this.parentResults.get(node);
        // A node with no stored entry, such as the root, inherits true; after that, the result
        // depends only on its own conditions.
        boolean result = (inherited == null || inherited.booleanValue()) && holds(node);
        this.current = Boolean.valueOf(result);
        for (RuleNode child : node.getSubRules()) {
            this.parentResults.put(child, this.current);
        }
    }

    private boolean holds(RuleNode node) {
        if (node instanceof ConfigSource) {
            return allHold(((ConfigSource) node).getRules()) && allHold(((ConfigSource) node).getSecondaryRules());
        }
        if (node instanceof RuleList) {
            return allHold(((RuleList) node).getConditions());
        }
        if (node instanceof Event) {
            return allHold(((Event) node).getConditions());
        }
        return true;
    }

    private boolean allHold(List<Condition> conditions) {
        for (Condition condition : conditions) {
            // A null condition, or a condition that evaluates to null, counts as failing, so the
            // whole list fails.
            Boolean result = condition == null ? null : condition.evaluate(this.context);
            if (result == null || !result.booleanValue()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Boolean get() {
        return this.current;
    }
}
