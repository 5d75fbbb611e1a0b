/*
 * A visual change set: the view path it targets and the changes applied along that path. fromJson
 * and toJson convert it to and from objects holding "path" and "changes" arrays, and
 * collectEntries flattens the changes of many sets into one list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One visual change set of a variant: the path of the views it targets and the changes applied to them.
 */
public class DataItem {
    public final List<ReflectedClass> path;
    public final List<ChangeEntry> changes;

    public DataItem(List<ReflectedClass> path, List<ChangeEntry> changes) {
        this.path = path;
        this.changes = changes;
    }

    public static List<DataItem> fromJson(JSONArray array) {
        List<DataItem> items = new ArrayList<DataItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // org.json throws when an item lacks "path" or "changes", so a single malformed item
            // fails the whole list and no partial list is returned.
            items.add(new DataItem(ReflectedClass.listFromJson(object.getJSONArray("path")),
                    ChangeEntry.listFromJson(object.getJSONArray("changes"))));
        }
        return items;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray changesJson = new JSONArray();
        for (ChangeEntry change : this.changes) {
            JSONObject changeJson = new JSONObject();
            changeJson.put("name", change.getName());
            // Only JsonResponse changes write a value and a type name; any other change is written
            // with its name alone.
            if (change instanceof JsonResponse) {
                changeJson.put("value", ((JsonResponse) change).getValue());
                changeJson.put("type", ((JsonResponse) change).getTypeName());
            }
            changesJson.put(changeJson);
        }
        JSONObject object = new JSONObject();
        object.put("path", ReflectedClass.listToJson(this.path));
        object.put("changes", changesJson);
        return object;
    }

    public static JSONArray toJsonArray(List<DataItem> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (DataItem item : items) {
            array.put(item.toJson());
        }
        return array;
    }

    /**
     * All the changes of the given items, in order.
     */
    public static List<ChangeEntry> collectEntries(List<DataItem> items) {
        // Order is preserved: first by item, then by each item's own change order. Example: items
        // [a, b] and [c] give [a, b, c].
        List<ChangeEntry> entries = new ArrayList<ChangeEntry>();
        for (DataItem item : items) {
            entries.addAll(item.changes);
        }
        return entries;
    }
}
