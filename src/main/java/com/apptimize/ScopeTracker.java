package com.apptimize;

/**
 * Follows the traversal and tells whether the current node applies to the user: it lies in a variant
 * kept by id, or its conditions hold and the bucketing above it leads to it.
 */
class ScopeTracker extends Listener implements FlagHolder {
    private ParentTracker parentTracker;
    private ContextFilter contextFilter;
    private KeyFilter keyFilter;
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

    static ParentTracker _access$1102(ScopeTracker tracker, ParentTracker parentTracker) {
        tracker.parentTracker = parentTracker;
        return parentTracker;
    }

    static ContextFilter _access$1202(ScopeTracker tracker, ContextFilter contextFilter) {
        tracker.contextFilter = contextFilter;
        return contextFilter;
    }

    static KeyFilter _access$1302(ScopeTracker tracker, KeyFilter keyFilter) {
        tracker.keyFilter = keyFilter;
        return keyFilter;
    }
}
