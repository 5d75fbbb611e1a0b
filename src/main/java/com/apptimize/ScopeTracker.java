package com.apptimize;

/**
 * Follows the traversal and tells whether the current node applies to the user: it lies in a variant
 * kept by id, or its conditions hold and the bucketing above it leads to it.
 */
class ScopeTracker extends Listener implements FlagHolder {
    ParentTracker parentTracker;
    ContextFilter contextFilter;
    KeyFilter keyFilter;
    private Boolean current = Boolean.FALSE;

    @Override
    void onEvent(RuleNode node) {
        this.current = Boolean.valueOf(this.keyFilter.get().booleanValue()
                || (this.contextFilter.get().booleanValue() && this.parentTracker.isSelected(node)));
    }

    @Override
    public Boolean get() {
        return this.current;
    }
}
