/*
 * Parses the metadata from JSON, keeps it in unmodifiable views, and writes it back with toJson
 * under the same keys. Test nodes form a tree: nodesFromJson picks a node class from each object's
 * "node" string, and nodesToJson writes that string back according to the node's class. accept
 * walks the tree depth first, and the visitor can stop the descent under any node; getItems and
 * getVariants collect their results from that walk.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metadata: its version, the conditions that all of it rests on, the attributes it derives, the
 * rules that add visual change sets, and its tests as a tree of nodes.
 */
public class Event implements Update, RuleNode {
    private final int version;
    private final List<Condition> conditions;
    private final Map<String, Condition> attributes;
    private final List<AssignmentRule> assignmentRules;
    private final List<RuleNode> children;

    Event(int version, List<Condition> conditions, Map<String, Condition> attributes, List<AssignmentRule> assignmentRules, List<RuleNode> children) {
        this.version = version;
        // These are read-only views over the passed collections, not copies, so changes the caller
        // makes to those collections later still show through.
        this.conditions = Collections.unmodifiableList(conditions);
        this.attributes = Collections.unmodifiableMap(attributes);
        this.assignmentRules = Collections.unmodifiableList(assignmentRules);
        this.children = Collections.unmodifiableList(children);
    }

    public static Event fromJson(JSONObject json, LifecycleController controller) throws JSONException {
        Map<String, Condition> attributes = new HashMap<String, Condition>();
        // A missing attributes value, or one that is not a JSON object, leaves the map empty. Each
        // entry inside it must itself be an object, or getJSONObject throws JSONException; a
        // missing assignmentRules array likewise leaves the list empty.
        JSONObject attributesJson = json.optJSONObject("attributes");
        if (attributesJson != null) {
            Iterator<String> names = attributesJson.keys();
            while (names.hasNext()) {
                String name = names.next();
                attributes.put(name, Condition.fromJson(attributesJson.getJSONObject(name), controller));
            }
        }
        List<AssignmentRule> rules = new ArrayList<AssignmentRule>();
        JSONArray rulesJson = json.optJSONArray("assignmentRules");
        if (rulesJson != null) {
            for (int i = 0; i < rulesJson.length(); i++) {
                rules.add(AssignmentRule.fromJson(rulesJson.getJSONObject(i), controller));
            }
        }
        // version is required, since getInt throws when it is absent. nodes may be missing,
        // because nodesFromJson turns a null array into an empty list.
        return new Event(json.getInt("version"), RuleFilter.conditionsFromJson(json.optJSONArray("conditions"), controller),
                attributes, rules, nodesFromJson(json.optJSONArray("nodes"), controller));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("version", this.version);
        // Every key is written even when its collection is empty, so the output always carries all
        // five keys.
        json.put("conditions", Condition.toJsonArray(this.conditions));
        JSONObject attributesJson = new JSONObject();
        for (Map.Entry<String, Condition> attribute : this.attributes.entrySet()) {
            attributesJson.put(attribute.getKey(), attribute.getValue().toJson());
        }
        json.put("attributes", attributesJson);
        JSONArray rulesJson = new JSONArray();
        for (AssignmentRule rule : this.assignmentRules) {
            rulesJson.put(rule.toJson());
        }
        json.put("assignmentRules", rulesJson);
        json.put("nodes", nodesToJson(this.children));
        return json;
    }

    @Override
    public int getVersion() {
        return this.version;
    }

    public List<Condition> getConditions() {
        return this.conditions;
    }

    /**
     * The attributes that the metadata derives for the user: each is whether its condition holds.
     */
    public Map<String, Condition> getAttributes() {
        return this.attributes;
    }

    public List<AssignmentRule> getAssignmentRules() {
        return this.assignmentRules;
    }

    @Override
    public List<RuleNode> getSubRules() {
        return this.children;
    }

    /**
     * Walks the whole tree: this node, then each node whose parent asked for its sub-rules, depth first.
     */
    @Override
    public boolean accept(RuleVisitor visitor) {
        // The root's children are walked only if visitEvent returns true; the method returns true
        // whatever the visitor answers.
        if (visitor.visitEvent(this)) {
            for (RuleNode child : this.children) {
                walk(child, visitor);
            }
        }
        return true;
    }

    /**
     * A child's sub-rules are visited only when that child's accept returns true, so a visitor
     * prunes a subtree by returning false. Siblings are visited in list order, and each level of
     * depth adds one stack frame.
     */
    private static void walk(RuleNode node, RuleVisitor visitor) {
        if (node.accept(visitor)) {
            for (RuleNode child : node.getSubRules()) {
                walk(child, visitor);
            }
        }
    }

    /**
     * The visual change sets of all variants.
     */
    @Override
    public List<DataItem> getItems() {
        final List<DataItem> items = new ArrayList<DataItem>();
        // Only settings that are ListValue add an item, one each. Returning true lets the walk go
        // on below every setting.
        accept(new DefaultVisitor() {
            @Override
            public boolean visitConfig(Config setting) {
                if (setting instanceof ListValue) {
                    items.add(((ListValue) setting).getItem());
                }
                return true;
            }
        });
        return items;
    }

    /**
     * The records of all variants in the metadata.
     */
    public List<ReportRecord> getVariants() {
        final List<ReportRecord> variants = new ArrayList<ReportRecord>();
        // Variants are collected in depth-first order; returning true means nodes nested under a
        // variant are visited too.
        accept(new DefaultVisitor() {
            @Override
            public boolean visitReportRecord(ReportRecord reportRecord) {
                variants.add(reportRecord);
                return true;
            }
        });
        return variants;
    }

    static List<RuleNode> nodesFromJson(JSONArray array, LifecycleController controller) throws JSONException {
        List<RuleNode> nodes = new ArrayList<RuleNode>();
        if (array == null) {
            return nodes;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // Each object must name its kind under "node"; getString throws JSONException when
            // that key is missing.
            String kind = json.getString("node");
            if (kind.equals("bucket")) {
                nodes.add(BucketConfig.fromJson(json, controller));
            } else if (kind.equals("range")) {
                nodes.add(ChildRule.fromJson(json, controller));
            } else if (kind.equals("list")) {
                nodes.add(RuleList.fromJson(json, controller));
            } else if (kind.equals("test")) {
                nodes.add(RuleContainer.fromJson(json, controller));
            } else if (kind.equals("variant")) {
                nodes.add(ReportRecord.fromJson(json, controller));
            } else {
                // An unknown kind aborts the whole parse rather than skipping the node, so the
                // metadata is rejected as a whole.
                throw new ConfigException(kind);
            }
        }
        return nodes;
    }

    static JSONArray nodesToJson(List<? extends RuleNode> nodes) throws JSONException {
        JSONArray array = new JSONArray();
        for (RuleNode node : nodes) {
            // The node writes its own fields first, and the kind is added afterwards, overwriting
            // any "node" key the node wrote.
            JSONObject json = node.toJson();
            String kind;
            if (node instanceof BucketConfig) {
                kind = "bucket";
            } else if (node instanceof ChildRule) {
                kind = "range";
            } else if (node instanceof RuleList) {
                kind = "list";
            } else if (node instanceof RuleContainer) {
                kind = "test";
            } else {
                // The checks mirror the kinds read in nodesFromJson. Any other class is labeled
                // "variant", and that label is read back as a ReportRecord.
                kind = "variant";
            }
            json.put("node", kind);
            array.put(json);
        }
        return array;
    }
}
