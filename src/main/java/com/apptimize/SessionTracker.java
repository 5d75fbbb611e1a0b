package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Times the user's session, as the spans between each resume and the next pause, and keeps the
 * variants that applied to the user during it.
 */
class SessionTracker {
    private final List<TimeSpan> spans = new ArrayList<TimeSpan>();
    private final Set<Long> variantIds = new HashSet<Long>();
    private long resumedAt = -1L;

    synchronized void resume() {
        if (this.resumedAt < 0) {
            this.resumedAt = System.currentTimeMillis();
        }
    }

    synchronized void pause() {
        if (this.resumedAt >= 0) {
            long now = System.currentTimeMillis();
            this.spans.add(new TimeSpan(this, this.resumedAt, now, now - this.resumedAt));
            this.resumedAt = -1L;
        }
    }

    synchronized void track(List<ReportRecord> records) {
        for (ReportRecord record : records) {
            this.variantIds.add(Long.valueOf(record.getVariantId()));
        }
    }
}
