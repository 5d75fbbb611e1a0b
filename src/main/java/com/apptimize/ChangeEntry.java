package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One change of a visual-change set: a named property change or action.
 */
interface ChangeEntry {
    String getName();

    String describe();

    /**
     * Reads the changes of a change set, each a name, a JSON value and its type's name.
     */
    static List<ChangeEntry> listFromJson(JSONArray array) {
        List<ChangeEntry> entries = new ArrayList<ChangeEntry>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            entries.add(new JsonResponse(object.getString("name"), object.opt("value"), object.optString("type", null)));
        }
        return entries;
    }
}
