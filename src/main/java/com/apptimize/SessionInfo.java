/*
 * Snapshot of one session: the app, user, user name, session and install ids, the metadata it was
 * processed against, the set of kept variable ids, the process name and a processed flag. toJson
 * and fromJson map these fields to fixed keys so the object can be stored and read back. The
 * metadata is written only when the update is an Event and is read back through Event.fromJson, so
 * any other kind of Update comes back as null.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metadata that a user's session was processed against, with the ids it was processed for.
 */
public class SessionInfo {
    private final String appId;
    private final String userId;
    private final String userName;
    private final String sessionId;
    private final String installId;
    private final Update update;
    private final Set<Long> updatedVariables;
    private final String processName;
    private final boolean processed;

    public SessionInfo(String appId, String userId, String userName, String sessionId, String installId, Update update, Set<Long> updatedVariables, String processName, boolean processed) {
        this.appId = appId;
        this.userId = userId;
        this.userName = userName;
        this.sessionId = sessionId;
        this.installId = installId;
        this.update = update;
        // The ids are copied into a new set, so later changes to the caller's set don't alter this
        // session.
        this.updatedVariables = new HashSet<Long>(updatedVariables);
        this.processName = processName;
        this.processed = processed;
    }

    public Update getUpdate() {
        return this.update;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appId", this.appId);
        json.put("userId", this.userId);
        json.put("userName", this.userName);
        json.put("sessionId", this.sessionId);
        json.put("installId", this.installId);
        // When the update is null or not an Event, the "metadata" key is left out entirely, and
        // fromJson then restores a null update.
        if (this.update instanceof Event) {
            json.put("metadata", ((Event) this.update).toJson());
        }
        JSONArray ids = new JSONArray();
        // A HashSet has no fixed order, so the "kept" array may list the ids in any order.
        for (Long id : this.updatedVariables) {
            ids.put(id.longValue());
        }
        json.put("kept", ids);
        json.put("process", this.processName);
        json.put("processed", this.processed);
        return json;
    }

    public static SessionInfo fromJson(JSONObject json, LifecycleController lifecycle) throws JSONException {
        // Every field is optional on reading: a missing string key gives null, a missing
        // "processed" gives false, and a missing "kept" array gives an empty set. A "kept" entry
        // that can't be read as a long makes getLong throw JSONException.
        JSONObject metadata = json.optJSONObject("metadata");
        Set<Long> ids = new HashSet<Long>();
        JSONArray idsJson = json.optJSONArray("kept");
        if (idsJson != null) {
            for (int i = 0; i < idsJson.length(); i++) {
                ids.add(Long.valueOf(idsJson.getLong(i)));
            }
        }
        return new SessionInfo(json.optString("appId", null), json.optString("userId", null), json.optString("userName", null),
                json.optString("sessionId", null), json.optString("installId", null),
                metadata != null ? Event.fromJson(metadata, lifecycle) : null, ids,
                json.optString("process", null), json.optBoolean("processed"));
    }
}
