package com.apptimize;

/**
 * Identifies a page (a part of an activity with its own views) by the object that shows it.
 */
final class PageKey {
    private final Object target;

    PageKey(Object target) {
        this.target = target;
    }

    Object getTarget() {
        return target;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PageKey && ((PageKey) o).target == target;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(target);
    }
}
