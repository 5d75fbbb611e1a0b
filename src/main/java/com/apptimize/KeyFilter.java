package com.apptimize;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Follows the traversal and tells whether the current node lies in a variant whose id is one of the
 * given ids.
 */
class KeyFilter extends Listener implements FlagHolder {
    private final Set<Long> keys;
    private final Map<RuleNode, Boolean> parentResults = new IdentityHashMap<RuleNode, Boolean>();
    private Boolean current = Boolean.FALSE;

    KeyFilter(Set<Long> keys) {
        this.keys = keys;
    }

    @Override
    void onEvent(RuleNode node) {
        Boolean inherited = this.parentResults.get(node);
        boolean result = (inherited != null && inherited.booleanValue())
                || (node instanceof ReportRecord && this.keys.contains(Long.valueOf(((ReportRecord) node).getVariantId())));
        this.current = Boolean.valueOf(result);
        for (RuleNode child : node.getSubRules()) {
            this.parentResults.put(child, this.current);
        }
    }

    @Override
    public Boolean get() {
        return this.current;
    }
}
