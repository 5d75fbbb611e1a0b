/*
 * Fields are final, and the with* methods return a new context that differs in one part, leaving
 * this one unchanged. The public constructor starts with no device values and takes the version
 * from the snapshot's update, or -1 when there is none. getVariables flattens every part into one
 * map, and getLookup answers from a copy built when it is called.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What conditions are evaluated against: the user's ids and attributes, the device and app values,
 * the settings' properties, the metadata version and the environment.
 */
public class EvaluationContext {
    private final String primaryId;
    private final String secondaryId;
    private final Map<String, Object> attributes;
    private final Map<String, Object> identities;
    private final SessionInfo snapshot;
    private final Map<String, Object> properties;
    private final SdkSettings settings;
    private final int environment;
    private final Map<String, Object> device;
    private final int version;

    public EvaluationContext(String primaryId, String secondaryId, Map<String, Object> attributes, Map<String, Object> identities, SessionInfo snapshot, Map<String, Object> properties, SdkSettings settings, int environment) {
        // Device values start as an empty map so that getVariables can putAll them. The version is
        // -1 when either the snapshot or its update is null.
        this(primaryId, secondaryId, attributes, identities, snapshot, properties, settings, environment,
                Collections.<String, Object>emptyMap(),
                snapshot != null && snapshot.getUpdate() != null ? snapshot.getUpdate().getVersion() : -1);
    }

    private EvaluationContext(String primaryId, String secondaryId, Map<String, Object> attributes, Map<String, Object> identities, SessionInfo snapshot, Map<String, Object> properties, SdkSettings settings, int environment, Map<String, Object> device, int version) {
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        // Null attribute, identity and property maps become empty maps, so withAttributes and
        // getVariables need no null checks for them.
        this.attributes = attributes != null ? attributes : Collections.<String, Object>emptyMap();
        this.identities = identities != null ? identities : Collections.<String, Object>emptyMap();
        this.snapshot = snapshot;
        this.properties = properties != null ? properties : Collections.<String, Object>emptyMap();
        this.settings = settings;
        this.environment = environment;
        this.device = device;
        this.version = version;
    }

    public EvaluationContext withAttributes(Map<String, Object> attributes) {
        // Merges rather than replaces: an existing attribute stays unless the new map has the same
        // key, in which case the new value wins. For example, {a=1,b=2} with {b=3} gives
        // {a=1,b=3}. Working on a copy leaves this context's map untouched.
        Map<String, Object> merged = new HashMap<String, Object>(this.attributes);
        merged.putAll(attributes);
        return new EvaluationContext(this.primaryId, this.secondaryId, merged, this.identities, this.snapshot, this.properties, this.settings, this.environment, this.device, this.version);
    }

    public EvaluationContext withDevice(Map<String, Object> device) {
        // Replaces the device map as a whole, unlike withAttributes, which merges.
        return new EvaluationContext(this.primaryId, this.secondaryId, this.attributes, this.identities, this.snapshot, this.properties, this.settings, this.environment, device, this.version);
    }

    public EvaluationContext withVersion(int version) {
        return new EvaluationContext(this.primaryId, this.secondaryId, this.attributes, this.identities, this.snapshot, this.properties, this.settings, this.environment, this.device, version);
    }

    /**
     * The user's attributes, each key qualified by its kind.
     */
    public Map<String, Object> getAttributes() {
        return this.attributes;
    }

    /**
     * The named values of the device, app and user that conditions and URL templates read: the
     * settings' properties, the device's values, the user's custom properties and identities, the
     * user ids and the metadata version, later ones winning.
     */
    public Map<String, Object> getVariables() {
        Map<String, Object> values = new HashMap<String, Object>();
        if (this.settings != null && this.settings.getProperties() != null) {
            values.putAll(this.settings.getProperties());
        }
        // Order matters, because each putAll overwrites earlier keys. A device value beats a
        // settings property of the same name, and the three fixed entries added last override any
        // same-named entry, such as a property called userId.
        values.putAll(this.device);
        values.putAll(this.properties);
        values.putAll(this.identities);
        // The ids are put even when they are null, so containsKey still returns true for them in
        // the lookup.
        values.put("userId", this.primaryId);
        values.put("anonymousUserId", this.secondaryId);
        values.put("metadataVersion", Integer.valueOf(this.version));
        return values;
    }

    public NamedValueLookup getLookup() {
        // The map is built once, here. The returned lookup does not reflect contexts made later by
        // the with* methods, and each call to getLookup builds a new map.
        final Map<String, Object> values = getVariables();
        return new NamedValueLookup() {
            @Override
            public boolean containsKey(String key) {
                return values.containsKey(key);
            }

            @Override
            public Object getValue(String key) {
                return values.get(key);
            }
        };
    }

    public int getEnvironment() {
        return this.environment;
    }
}
