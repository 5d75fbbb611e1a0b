/*
 * Keeps an unmodifiable copy of a list and walks it head first; each tail views the same copy, so
 * nothing is copied again.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An unchangeable list taken one element at a time.
 */
final class ExperimentList<T> {
    private final List<T> items;

    private ExperimentList(List<T> items) {
        this.items = items;
    }

    static <T> ExperimentList<T> of(List<T> items) {
        return new ExperimentList<T>(Collections.unmodifiableList(new ArrayList<T>(items)));
    }

    boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * Head and tail both throw on an empty list; check isEmpty first.
     */
    T head() {
        return this.items.get(0);
    }

    ExperimentList<T> tail() {
        return new ExperimentList<T>(this.items.subList(1, this.items.size()));
    }
}
