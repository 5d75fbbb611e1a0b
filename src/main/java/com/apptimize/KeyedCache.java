/*
 * Caches, per key, an entry that pairs a TrackedView with a list of ReflectedClass values. Either
 * half can be read or replaced on its own, and every method synchronizes on the cache.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class KeyedCache<K> {
    private Map<K, CacheEntry> entries;

    /**
     * weakKeys selects a WeakHashMap, so an entry can disappear once its key is otherwise
     * unreachable. When ViewGeometry.debugFlag is nonzero, control falls through and a plain
     * HashMap replaces it.
     */
    public KeyedCache(boolean weakKeys) {
        if (weakKeys) {
            this.entries = new WeakHashMap<>();
            if (ViewGeometry.debugFlag == 0) {
                return;
            }
        }

        this.entries = new HashMap<>();
    }

    public synchronized TrackedView get(K key) {
        CacheEntry entry = this.entries.get(key);
        return entry != null ? entry.getValue() : null;
    }

    public synchronized void put(K key, TrackedView payload) {
        // The current list is looked up before the entry is replaced, so storing a payload keeps a
        // list set earlier; if there is no entry yet, the list is null.
        this.entries.put(key, CacheEntry.of(payload, getList(key)));
    }

    public synchronized List<ReflectedClass> getList(K key) {
        CacheEntry entry = this.entries.get(key);
        return entry != null ? entry.getList() : null;
    }

    public synchronized void putList(K key, List<ReflectedClass> list) {
        this.entries.put(key, CacheEntry.of(get(key), list));
    }

    public synchronized void remove(K key) {
        this.entries.remove(key);
    }

    public synchronized Collection<TrackedView> values() {
        int debugFlag = ViewGeometry.debugFlag;
        Collection<TrackedView> result = new ArrayList<>();
        for (CacheEntry entry : this.entries.values()) {
            if (entry.getValue() != null) {
                result.add(entry.getValue());
            }
            if (debugFlag != 0) {
                ++Callback.passCount;
                break;
            }
        }

        return result;
    }

    public synchronized Set<K> keys() {
        return this.entries.keySet();
    }
}
