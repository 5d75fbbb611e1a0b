package com.apptimize;

import android.content.res.Resources;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The extras of a view in the view hierarchy: its id, the id's resource name and the names of
 * the changes its node applies.
 */
class ViewJson extends JSONObject {
    ViewJson(ViewNode node, View view) {
        super(describe(node, view));
    }

    private static Map<String, Object> describe(ViewNode node, View view) {
        Map<String, Object> extras = new HashMap<>();
        int id = view.getId();
        if (id != View.NO_ID) {
            extras.put("id", id);
            try {
                extras.put("idName", view.getResources().getResourceEntryName(id));
            } catch (Resources.NotFoundException e) {
                Logger.debug(ViewNode.TAG, String.valueOf(id), e);
            }
        }
        List<String> changes = new ArrayList<>();
        for (ChangeEntry change : node.getResult().getChanges()) {
            changes.add(change.getName());
        }
        extras.put("changes", new JSONArray(changes));
        return extras;
    }
}
