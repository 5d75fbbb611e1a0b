/*
 * Combines two RuleVisitors so that one traversal drives both. Each visit method passes the same
 * node to first and then second, and returns the AND of their answers.
 */
package com.apptimize;

/**
 * Hands each node to two visitors in turn; the sub-rules are visited when both ask for them.
 */
class ChainedVisitor implements RuleVisitor {
    private final RuleVisitor first;
    private final RuleVisitor second;

    ChainedVisitor(RuleVisitor first, RuleVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visitRuleNode(RuleNode node) {
        // The non-short-circuit & makes the second visitor see the node even when the first
        // returns false. For example, if first says true and second false, both still run, but the
        // result false skips the sub-rules for both.
        return this.first.visitRuleNode(node) & this.second.visitRuleNode(node);
    }

    @Override
    public boolean visitRuleList(RuleList ruleList) {
        return this.first.visitRuleList(ruleList) & this.second.visitRuleList(ruleList);
    }

    @Override
    public boolean visitChildRule(ChildRule childRule) {
        return this.first.visitChildRule(childRule) & this.second.visitChildRule(childRule);
    }

    @Override
    public boolean visitBucketConfig(BucketConfig bucketConfig) {
        return this.first.visitBucketConfig(bucketConfig) & this.second.visitBucketConfig(bucketConfig);
    }

    @Override
    public boolean visitConfig(Config setting) {
        return this.first.visitConfig(setting) & this.second.visitConfig(setting);
    }

    @Override
    public boolean visitEvent(Event event) {
        return this.first.visitEvent(event) & this.second.visitEvent(event);
    }

    @Override
    public boolean visitReportRecord(ReportRecord reportRecord) {
        return this.first.visitReportRecord(reportRecord) & this.second.visitReportRecord(reportRecord);
    }

    @Override
    public boolean visitRuleContainer(RuleContainer ruleContainer) {
        return this.first.visitRuleContainer(ruleContainer) & this.second.visitRuleContainer(ruleContainer);
    }
}
