/*
 * A matcher that accepts a ReportRecord only when its variant id equals the configured id, and
 * passes the matching record back through a shared AtomicReference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Matches the record with a specific variant id and keeps it.
 */
class VariantIdFilter extends VariantMatcher {
    final long variantId;
    final Event event;
    final AtomicReference found;

    VariantIdFilter(final Event event, final long variantId, AtomicReference found) {
        this.event = event;
        this.variantId = variantId;
        this.found = found;
    }

    @Override
    public boolean matches(final ReportRecord variant) {
        if (variant.getVariantId() == variantId) {
            // Each match overwrites the reference, so after several matches the last one checked
            // remains.
            found.set(variant);
            return true;
        }
        return false;
    }
}
