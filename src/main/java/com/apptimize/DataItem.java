package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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
            items.add(new DataItem(ReflectedClass.listFromJson(object.getJSONArray("path")),
                    ChangeEntry.listFromJson(object.getJSONArray("changes"))));
        }
        return items;
    }

    /**
     * All the changes of the given items, in order.
     */
    public static List<ChangeEntry> collectEntries(List<DataItem> items) {
        List<ChangeEntry> entries = new ArrayList<ChangeEntry>();
        for (DataItem item : items) {
            entries.addAll(item.changes);
        }
        return entries;
    }
}
