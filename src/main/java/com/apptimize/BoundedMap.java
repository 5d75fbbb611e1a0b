package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe map that keeps at most a given number of entries, dropping the least recently used.
 */
class BoundedMap<K, V> {
    private final Map<K, V> map;

    BoundedMap(final int maxSize) {
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    synchronized V get(K key) {
        return this.map.get(key);
    }

    synchronized void put(K key, V value) {
        this.map.put(key, value);
    }
}
