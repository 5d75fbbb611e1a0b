package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * A node of a tracked view tree: it holds the changes assigned to it and the path of keys from
 * the root that identifies it.
 */
interface TrackedNode {
    Assigner getResult();

    List<ReflectedClass> getPath();

    JSONObject toJson();

    void refreshIfDirty(boolean force, Set<TrackedNode> current);
}
