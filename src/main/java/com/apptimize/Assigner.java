package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tree of change queues keyed by the view keys of a path: the root holds the
 * visual changes applied, and evaluating it against a view's key gives the
 * result for that view, its changes and the subtree for its children.
 */
class Assigner {
    // A flag that nothing sets; it keeps its default value.
    static boolean flowFlag;

    private final Map<ReflectedClass, EventQueue> queues = new LinkedHashMap<ReflectedClass, EventQueue>();
    private final List<ChangeEntry> changes = new ArrayList<ChangeEntry>();
    private Integer version = null;
    private int appliedVersion = 0;

    private Assigner() {
    }

    static Assigner newInstance() {
        return new Assigner();
    }

    static Assigner empty() {
        return new Assigner();
    }

    /**
     * Hands the changes to the queue for the path's key at the index, creating it if needed.
     */
    void appendFrom(List<ReflectedClass> path, List<ChangeEntry> changes, int index, int version) {
        ReflectedClass key = path.get(index);
        EventQueue queue = this.queues.get(key);
        if (queue == null) {
            this.queues.put(key, EventQueue.create(path.subList(index + 1, path.size()), changes, key, version));
        } else {
            queue.appendFrom(path, changes, index + 1, version);
        }
    }

    /**
     * Brings every queue to the version, dropping those that no change of that version reached.
     * Returns true if any queue remains.
     */
    static boolean updateVersion(Assigner assigner, int version) {
        Iterator<EventQueue> iterator = assigner.queues.values().iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().updateVersion(version)) {
                iterator.remove();
            }
        }
        return !assigner.queues.isEmpty();
    }

    /**
     * Replaces the applied changes with those of the given items, as a new version.
     */
    synchronized void apply(List<DataItem> items) {
        this.appliedVersion++;
        for (DataItem item : items) {
            if (!item.path.isEmpty()) {
                appendFrom(item.path, item.changes, 0, this.appliedVersion);
            }
        }
        updateVersion(this, this.appliedVersion);
    }

    synchronized Integer getAppliedVersion() {
        return this.appliedVersion;
    }

    /**
     * The result for a view of the given key: the changes of the queues whose key matches it
     * and the subtree of their children.
     */
    synchronized Assigner evaluate(ReflectedClass key, ValueLookup lookup) {
        Assigner result = new Assigner();
        for (Map.Entry<ReflectedClass, EventQueue> entry : this.queues.entrySet()) {
            if (entry.getKey().matchCount(key, lookup) < 0) {
                continue;
            }
            EventQueue queue = entry.getValue();
            result.changes.addAll(queue.pending);
            int queueVersion = queue.version;
            if (result.version == null || result.version < queueVersion) {
                result.version = queueVersion;
            }
            for (Map.Entry<ReflectedClass, EventQueue> child : queue.child.queues.entrySet()) {
                if (!result.queues.containsKey(child.getKey())) {
                    result.queues.put(child.getKey(), child.getValue());
                }
            }
        }
        return result;
    }

    /**
     * True when this result has no changes for its view nor for any of its children.
     */
    boolean isEmpty() {
        return this.changes.isEmpty() && this.queues.isEmpty();
    }

    List<ChangeEntry> getChanges() {
        return this.changes;
    }

    List<ActionEntry> getActions() {
        List<ActionEntry> actions = new ArrayList<ActionEntry>();
        for (Object change : this.changes) {
            if (change instanceof ActionEntry) {
                actions.add((ActionEntry) change);
            }
        }
        return actions;
    }

    Integer getVersion() {
        return this.version;
    }
}
