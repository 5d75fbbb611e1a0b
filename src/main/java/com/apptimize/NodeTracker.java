package com.apptimize;

/**
 * Follows the traversal and tells which variant record it is in.
 */
class NodeTracker extends Listener implements RecordHolder {
    private ReportRecord current;

    @Override
    void onEvent(RuleNode node) {
        if (node instanceof ReportRecord) {
            this.current = (ReportRecord) node;
        } else if (!(node instanceof Config)) {
            this.current = null;
        }
    }

    @Override
    public ReportRecord get() {
        return this.current;
    }
}
