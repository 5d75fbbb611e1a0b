/*
 * Keeps a variant as an immutable value that rule visitors can reach and that can be stored as
 * JSON. The getters fall back when optional fields are null. toJson and fromJson use the same
 * keys, and fromJson gives cycle and phase 1 when they are absent.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variant of a test: the test's id and name, the variant's id and name, and the changes it makes.
 */
public class ReportRecord implements RuleNode {
    private final Priority priority;
    private final Category category;
    private final long testId;
    private final String name;
    private final String key;
    private final Long variantId;
    private final String variantName;
    private final List<Config> changes;
    /**
     * Boxed, so an absent value stays absent in the JSON and reads back as null; the getter treats
     * null as false.
     */
    private final Boolean instantUpdateOrWinner;
    private final int cycle;
    private final int phase;

    public ReportRecord(Priority priority, Category category, long testId, String name, String key, Long variantId, String variantName, List<Config> changes, Boolean instantUpdateOrWinner, int cycle, int phase) {
        this.priority = priority;
        this.category = category;
        this.testId = testId;
        this.name = name;
        this.key = key;
        this.variantId = variantId;
        this.variantName = variantName;
        // Copied, then wrapped as unmodifiable, so later changes to the caller's list don't reach
        // the record and getValues can't be used to change it.
        this.changes = Collections.unmodifiableList(new ArrayList<Config>(changes));
        this.instantUpdateOrWinner = instantUpdateOrWinner;
        this.cycle = cycle;
        this.phase = phase;
    }

    /**
     * The id of the variant, under which the record is kept and enrolled; a record made for a single
     * value has the id of its test.
     */
    public long getId() {
        // For example, variantId 42 with testId 7 gives 42; a null variantId gives 7.
        return this.variantId != null ? this.variantId.longValue() : this.testId;
    }

    /**
     * The id of the test.
     */
    public long getTestId() {
        return this.testId;
    }

    /**
     * Returns the same value as getId, so a record without a variant reports its test id here too.
     */
    public long getVariantId() {
        return getId();
    }

    /**
     * The name of the test; a record made for a single value is named by the value's key.
     */
    public String getName() {
        return this.name != null ? this.name : this.key;
    }

    public String getVariantName() {
        return this.variantName;
    }

    public List<Config> getValues() {
        return this.changes;
    }

    public boolean isInstantUpdateOrWinner() {
        return this.instantUpdateOrWinner != null && this.instantUpdateOrWinner.booleanValue();
    }

    @Override
    public boolean accept(RuleVisitor visitor) {
        // The visitor picks how a report record is handled, and its result is returned as is.
        return visitor.visitReportRecord(this);
    }

    @Override
    public List<RuleNode> getSubRules() {
        // A fresh list on each call, so callers can change it without touching the record; the
        // changes are its only sub-rules.
        return new ArrayList<RuleNode>(this.changes);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A null value makes JSONObject.put remove the key, so fromJson's has checks read these
        // fields back as null.
        json.put("priority", this.priority != null ? this.priority.name() : null);
        json.put("category", this.category != null ? this.category.name() : null);
        json.put("id", this.testId);
        json.put("name", this.name);
        json.put("key", this.key);
        json.put("variantId", this.variantId);
        json.put("variantName", this.variantName);
        JSONArray changesJson = new JSONArray();
        for (Config change : this.changes) {
            changesJson.put(change.toJson());
        }
        json.put("changes", changesJson);
        json.put("instantUpdateOrWinner", this.instantUpdateOrWinner);
        json.put("cycle", this.cycle);
        json.put("phase", this.phase);
        return json;
    }

    /**
     * A missing changes array gives an empty list. priority and category must name existing
     * constants, or valueOf throws IllegalArgumentException.
     */
    static ReportRecord fromJson(JSONObject json, LifecycleController controller) throws JSONException {
        List<Config> changes = new ArrayList<Config>();
        JSONArray changesJson = json.optJSONArray("changes");
        if (changesJson != null) {
            for (int i = 0; i < changesJson.length(); i++) {
                changes.add(Config.fromJson(changesJson.getJSONObject(i), controller));
            }
        }
        // A missing id throws JSONException, while a missing cycle or phase reads as 1.
        return new ReportRecord(
                json.has("priority") ? Priority.valueOf(json.getString("priority")) : null,
                json.has("category") ? Category.valueOf(json.getString("category")) : null,
                json.getLong("id"),
                json.optString("name", null),
                json.optString("key", null),
                json.has("variantId") ? Long.valueOf(json.getLong("variantId")) : null,
                json.optString("variantName", null),
                changes,
                json.has("instantUpdateOrWinner") ? Boolean.valueOf(json.getBoolean("instantUpdateOrWinner")) : null,
                json.optInt("cycle", 1),
                json.optInt("phase", 1));
    }
}
