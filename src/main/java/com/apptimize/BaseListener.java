/*
 * RuleVisitor adapter whose eight visit methods each pass the node to dispatchEvent and then
 * return true. Because true lets the walk go into sub-rules, the traversal is never cut short.
 */
package com.apptimize;

/**
 * A visitor that hands every node it visits, whatever its kind, to one method, and visits all sub-rules.
 */
abstract class BaseListener implements RuleVisitor {

    /**
     * Subclasses implement only this method. It runs once per visit and cannot stop the descent,
     * because every visit method returns true whatever happens here.
     */
    public abstract void dispatchEvent(RuleNode node);

    @Override
    public boolean visitRuleNode(RuleNode node) {
        dispatchEvent(node);
        return true;
    }

    @Override
    public boolean visitRuleList(RuleList ruleList) {
        dispatchEvent(ruleList);
        return true;
    }

    @Override
    public boolean visitChildRule(ChildRule childRule) {
        dispatchEvent(childRule);
        return true;
    }

    @Override
    public boolean visitBucketConfig(BucketConfig bucketConfig) {
        dispatchEvent(bucketConfig);
        return true;
    }

    @Override
    public boolean visitConfig(Config setting) {
        dispatchEvent(setting);
        return true;
    }

    @Override
    public boolean visitEvent(Event event) {
        dispatchEvent(event);
        return true;
    }

    @Override
    public boolean visitReportRecord(ReportRecord reportRecord) {
        dispatchEvent(reportRecord);
        return true;
    }

    @Override
    public boolean visitRuleContainer(RuleContainer ruleContainer) {
        dispatchEvent(ruleContainer);
        return true;
    }
}
