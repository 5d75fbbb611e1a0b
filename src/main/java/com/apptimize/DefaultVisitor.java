/*
 * Implements eight RuleVisitor callbacks, each a no-op that returns true, so a subclass overrides
 * only the node kinds it cares about, as RecordCollector does for configs and report records.
 */
package com.apptimize;

public class DefaultVisitor implements RuleVisitor {

    @Override
    public boolean visitRuleNode(RuleNode node) {
        return true;
    }

    @Override
    public boolean visitRuleList(RuleList ruleList) {
        return true;
    }

    @Override
    public boolean visitChildRule(ChildRule childRule) {
        return true;
    }

    @Override
    public boolean visitBucketConfig(BucketConfig bucketConfig) {
        return true;
    }

    @Override
    public boolean visitConfig(Config setting) {
        return true;
    }

    @Override
    public boolean visitEvent(Event event) {
        return true;
    }

    @Override
    public boolean visitReportRecord(ReportRecord reportRecord) {
        return true;
    }

    @Override
    public boolean visitRuleContainer(RuleContainer ruleContainer) {
        return true;
    }
}
