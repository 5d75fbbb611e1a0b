package com.apptimize;

import java.util.Set;

/**
 * Leads the traversal only into nodes whose conditions hold or that lie in a variant kept by id;
 * the nodes found not to apply to the user are added to the given set, when there is one.
 */
class ConditionVisitor implements RuleVisitor {
    private final Set<RuleNode> excluded;
    FlagHolder contextFilter;
    FlagHolder keyFilter;
    FlagHolder scopeTracker;

    ConditionVisitor(Set<RuleNode> excluded) {
        this.excluded = excluded;
    }

    private boolean descend(RuleNode node) {
        if (this.excluded != null && !this.scopeTracker.get().booleanValue()) {
            this.excluded.add(node);
        }
        return this.keyFilter.get().booleanValue() || this.contextFilter.get().booleanValue();
    }

    @Override
    public boolean visitRuleNode(RuleNode node) {
        return descend(node);
    }

    @Override
    public boolean visitRuleList(RuleList ruleList) {
        return descend(ruleList);
    }

    @Override
    public boolean visitChildRule(ChildRule childRule) {
        return descend(childRule);
    }

    @Override
    public boolean visitBucketConfig(BucketConfig bucketConfig) {
        return descend(bucketConfig);
    }

    @Override
    public boolean visitConfig(Config setting) {
        return descend(setting);
    }

    @Override
    public boolean visitEvent(Event event) {
        return descend(event);
    }

    @Override
    public boolean visitReportRecord(ReportRecord reportRecord) {
        return descend(reportRecord);
    }

    @Override
    public boolean visitRuleContainer(RuleContainer ruleContainer) {
        return descend(ruleContainer);
    }
}
