package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What processing the metadata for a session gave: the values that apply to the user, the values
 * that any variant in reach may set (their resources are fetched ahead), the test ids by value
 * name, the variant ids the user is in, the names of values kept from before, and the visual change
 * sets that apply.
 */
class LocalState {
    private final SessionInfo session;
    private final Map<String, ServerValue> values;
    private final Map<String, ServerValue> reachableValues;
    private final Map<String, Long> idsByName;
    private final Set<Long> enabledKeys;
    private final Set<String> excludedNames;
    private final List<DataItem> items;

    LocalState(SessionInfo session, Map<String, ServerValue> values, Map<String, ServerValue> reachableValues, Map<String, Long> idsByName, Set<Long> enabledKeys, Set<String> excludedNames, List<DataItem> items) {
        this.session = session;
        this.values = Collections.unmodifiableMap(values);
        this.reachableValues = Collections.unmodifiableMap(reachableValues);
        this.idsByName = Collections.unmodifiableMap(idsByName);
        this.enabledKeys = Collections.unmodifiableSet(enabledKeys);
        this.excludedNames = Collections.unmodifiableSet(excludedNames);
        this.items = Collections.unmodifiableList(items);
    }

    Map<String, ServerValue> getValues() {
        return this.values;
    }

    Set<Long> getEnabledKeys() {
        return this.enabledKeys;
    }

    Set<String> getExcludedNames() {
        return this.excludedNames;
    }

    List<DataItem> getItems() {
        return this.items;
    }
}
