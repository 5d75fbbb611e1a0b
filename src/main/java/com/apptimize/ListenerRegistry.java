package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives a visitor over the metadata with listeners that follow the traversal: each node is told to
 * the listeners, in the order they were added, before the visitor sees it. The user and app key are
 * those the metadata is processed for.
 */
class ListenerRegistry implements RuleVisitor {
    final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final RuleVisitor chain;
    private final String appKey;
    private final String userId;

    ListenerRegistry(RuleVisitor visitor) {
        this(null, null, visitor);
    }

    ListenerRegistry(String appKey, String userId, RuleVisitor visitor) {
        this.chain = new ChainedVisitor(new ListenerDispatcher(this), visitor);
        this.appKey = appKey;
        this.userId = userId;
    }

    ListenerRegistry add(Listener listener) {
        this.listeners.add(listener);
        return this;
    }

    String getAppKey() {
        return this.appKey;
    }

    String getUserId() {
        return this.userId;
    }

    @Override
    public boolean visitRuleNode(RuleNode node) {
        return this.chain.visitRuleNode(node);
    }

    @Override
    public boolean visitRuleList(RuleList ruleList) {
        return this.chain.visitRuleList(ruleList);
    }

    @Override
    public boolean visitChildRule(ChildRule childRule) {
        return this.chain.visitChildRule(childRule);
    }

    @Override
    public boolean visitBucketConfig(BucketConfig bucketConfig) {
        return this.chain.visitBucketConfig(bucketConfig);
    }

    @Override
    public boolean visitConfig(Config setting) {
        return this.chain.visitConfig(setting);
    }

    @Override
    public boolean visitEvent(Event event) {
        return this.chain.visitEvent(event);
    }

    @Override
    public boolean visitReportRecord(ReportRecord reportRecord) {
        return this.chain.visitReportRecord(reportRecord);
    }

    @Override
    public boolean visitRuleContainer(RuleContainer ruleContainer) {
        return this.chain.visitRuleContainer(ruleContainer);
    }
}
