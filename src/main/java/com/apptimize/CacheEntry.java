package com.apptimize;

import java.util.List;

/**
 * What a keyed cache holds for one key: a tracked view and the list of its targets.
 */
final class CacheEntry {
    private final TrackedView value;
    private final List<ReflectedClass> list;

    private CacheEntry(TrackedView value, List<ReflectedClass> list) {
        this.value = value;
        this.list = list;
    }

    static CacheEntry of(TrackedView value, List<ReflectedClass> list) {
        return new CacheEntry(value, list);
    }

    TrackedView getValue() {
        return value;
    }

    List<ReflectedClass> getList() {
        return list;
    }
}
