package com.apptimize;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Follows the traversal and tells whether the bucketing nodes above a node lead to it: a bucketing
 * node leads only to the part whose range holds the user's bucket value, hashed from the user's id.
 */
class ParentTracker extends Listener {
    ListenerRegistry dispatcher;
    private final Map<RuleNode, Boolean> selected = new IdentityHashMap<RuleNode, Boolean>();

    @Override
    void onEvent(RuleNode node) {
        boolean nodeSelected = isSelected(node);
        Integer bucket = null;
        if (node instanceof BucketConfig) {
            bucket = ((BucketConfig) node).bucket(this.dispatcher.getAppKey(), this.dispatcher.getUserId());
        }
        for (RuleNode child : node.getSubRules()) {
            boolean childSelected = nodeSelected;
            if (node instanceof BucketConfig) {
                childSelected = nodeSelected && bucket != null && child instanceof ChildRule && ((ChildRule) child).contains(bucket.intValue());
            }
            this.selected.put(child, Boolean.valueOf(childSelected));
        }
    }

    boolean isSelected(RuleNode node) {
        Boolean result = this.selected.get(node);
        return result == null || result.booleanValue();
    }
}
