/*
 * Immutable snapshot of one enrollment, copied from a ReportRecord at construction, so later
 * changes to the record do not reach it.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * The test and variant that this user is enrolled in.
 */
public class ApptimizeTestInfo {
    private final String testName;
    private final long testId;
    private final String variantName;
    private final long variantId;

    ApptimizeTestInfo(ReportRecord record) {
        this.testName = record.getName();
        this.testId = record.getTestId();
        this.variantName = record.getVariantName();
        this.variantId = record.getVariantId();
    }

    public String getTestName() {
        return this.testName;
    }

    public long getTestId() {
        return this.testId;
    }

    public String getVariantName() {
        return this.variantName;
    }

    public long getVariantId() {
        return this.variantId;
    }

    /**
     * Builds a new HashMap on each call with four keys; both ids are boxed as Long, and callers
     * may change the map without affecting this object.
     */
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("testName", this.testName);
        map.put("testId", this.testId);
        map.put("variantName", this.variantName);
        map.put("variantId", this.variantId);
        return map;
    }
}
