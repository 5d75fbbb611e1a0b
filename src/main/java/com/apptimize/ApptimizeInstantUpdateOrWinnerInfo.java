package com.apptimize;

/**
 * An instant update or the winning variant of a finished test that applies to this user.
 */
public class ApptimizeInstantUpdateOrWinnerInfo {
    private final String name;
    private final long id;
    private final String variantName;

    ApptimizeInstantUpdateOrWinnerInfo(ReportRecord record) {
        this.name = record.getName();
        this.id = record.getId();
        this.variantName = record.getVariantName();
    }

    public String getName() {
        return this.name;
    }

    public long getId() {
        return this.id;
    }

    public String getVariantName() {
        return this.variantName;
    }
}
