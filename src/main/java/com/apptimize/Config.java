/*
 * Base for a variant's changes, serialized with a "kind" field that picks the subclass. "items"
 * means a ListValue holding a data item, "test" a TestRequest, and "value" otherwise, read back as
 * a StringValue. The optional priority and category enum names travel alongside. It also builds
 * and splits the slash-separated keys under which variable values are stored.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change that a variant makes: a named value (variable or code-block variant) or a visual change set.
 */
public abstract class Config implements RuleNode {
    static boolean debug;

    private static final String KEY_SEPARATOR = "/";

    private final Priority priority;
    private final Category category;

    protected Config(Priority priority, Category category) {
        this.priority = priority;
        this.category = category;
    }

    @Override
    public boolean accept(RuleVisitor visitor) {
        return visitor.visitConfig(this);
    }

    @Override
    public List<RuleNode> getSubRules() {
        // A config is a leaf, so a traversal has nothing below it to enter.
        return Collections.emptyList();
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // org.json's put with null removes the key, so a null priority or category is read
            // back as null through fromJson's has check.
            json.put("priority", this.priority != null ? this.priority.name() : null);
            json.put("category", this.category != null ? this.category.name() : null);
            if (this instanceof ListValue) {
                json.put("kind", "items");
                json.put("item", ((ListValue) this).getItem().toJson());
                return json;
            }
            // Any config that is not a ListValue must be a ServerValue here, or the cast throws
            // ClassCastException.
            ServerValue value = (ServerValue) this;
            json.put("kind", this instanceof TestRequest ? "test" : "value");
            json.put("name", value.getName());
            json.put("type", value.getType());
            json.put("value", Json.wrap(value.getValue()));
            json.put("default", value.usesDefault());
            if (this instanceof StringValue) {
                json.put("subType", ((StringValue) this).getSubType());
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Config fromJson(JSONObject json, LifecycleController controller) throws JSONException {
        // valueOf throws IllegalArgumentException for an unknown enum name.
        Priority priority = json.has("priority") ? Priority.valueOf(json.getString("priority")) : null;
        Category category = json.has("category") ? Category.valueOf(json.getString("category")) : null;
        String kind = json.getString("kind");
        if (kind.equals("items")) {
            return new ListValue(DataItem.fromJson(new JSONArray().put(json.getJSONObject("item"))).get(0), priority, category);
        }
        String name = json.getString("name");
        boolean usesDefault = json.optBoolean("default");
        if (kind.equals("test")) {
            return new TestRequest(name, json.getString("value"), usesDefault, priority, category);
        }
        // A missing or JSON-null value becomes null; any other value is converted by Json.unwrap.
        Object value = json.isNull("value") ? null : Json.unwrap(json.get("value"));
        return new StringValue(name, json.getString("type"), json.optString("subType", null), value, usesDefault, priority, category);
    }

    /**
     * The key a variable's value is stored under: its type, nested type and name.
     */
    static String buildKey(String type, String nestedType, String name) {
        // For example, buildKey("int", null, "count") gives "int//count", because a null nested
        // type leaves the middle part empty.
        return type + KEY_SEPARATOR + (nestedType != null ? nestedType : "") + KEY_SEPARATOR + name;
    }

    /**
     * The name part of a key built by buildKey, for the log; other names are returned as they are.
     */
    static String describe(String key) {
        // The limit of 3 keeps slashes inside the name: "int//a/b" splits into "int", "" and
        // "a/b", so "a/b" is returned. A key with fewer than two slashes, such as "abc", is
        // returned whole.
        String[] parts = key.split(KEY_SEPARATOR, 3);
        return parts.length == 3 ? parts[2] : key;
    }
}
