package com.apptimize;

/**
 * Walks the metadata and stops at the first variant record that matches.
 */
abstract class VariantMatcher extends DefaultVisitor {
    public abstract boolean matches(ReportRecord variant);

    @Override
    public boolean visitReportRecord(ReportRecord reportRecord) {
        return !matches(reportRecord);
    }
}
