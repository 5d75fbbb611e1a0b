package com.apptimize;

/**
 * A visitor that hands each node to one handler and stops going down where the handler failed.
 */
abstract class BaseRuleHandler implements RuleVisitor {

    /**
     * Handles the node; returns true when it failed.
     */
    public abstract boolean collectRules(RuleNode node);

    @Override
    public boolean visitRuleNode(RuleNode node) {
        return !collectRules(node);
    }

    @Override
    public boolean visitRuleList(RuleList ruleList) {
        return !collectRules(ruleList);
    }

    @Override
    public boolean visitChildRule(ChildRule childRule) {
        return !collectRules(childRule);
    }

    @Override
    public boolean visitBucketConfig(BucketConfig bucketConfig) {
        return !collectRules(bucketConfig);
    }

    @Override
    public boolean visitConfig(Config setting) {
        return !collectRules(setting);
    }

    @Override
    public boolean visitEvent(Event event) {
        return !collectRules(event);
    }

    @Override
    public boolean visitReportRecord(ReportRecord reportRecord) {
        return !collectRules(reportRecord);
    }

    @Override
    public boolean visitRuleContainer(RuleContainer ruleContainer) {
        return !collectRules(ruleContainer);
    }
}
