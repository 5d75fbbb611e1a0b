package com.apptimize;

/**
 * Visits the nodes of the metadata; each method returns whether the node's sub-rules are visited.
 */
interface RuleVisitor {
    boolean visitRuleNode(RuleNode node);

    boolean visitRuleList(RuleList ruleList);

    boolean visitChildRule(ChildRule childRule);

    boolean visitBucketConfig(BucketConfig bucketConfig);

    boolean visitConfig(Config setting);

    boolean visitEvent(Event event);

    boolean visitReportRecord(ReportRecord reportRecord);

    boolean visitRuleContainer(RuleContainer ruleContainer);
}
