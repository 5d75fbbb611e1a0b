package com.apptimize;

/**
 * Puts each variant that applies to the user in the bucket.
 */
class BucketVisitor extends DefaultVisitor {
    private final Bucket bucket;
    FlagHolder scopeTracker;

    BucketVisitor(Bucket bucket) {
        this.bucket = bucket;
    }

    @Override
    public boolean visitReportRecord(ReportRecord reportRecord) {
        if (this.scopeTracker.get().booleanValue()) {
            this.bucket.add(reportRecord);
        }
        return true;
    }
}
