package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a session and, when persistent, keeps it in its file: read when first asked for and again
 * after a refresh, written on each change.
 */
class SnapshotHolder {
    private final DataSource source;
    private final LifecycleController lifecycle;
    private final boolean persistent;
    private SessionInfo session;
    private boolean loaded;

    SnapshotHolder(DataSource source, LifecycleController lifecycle, boolean persistent) {
        this.source = source;
        this.lifecycle = lifecycle;
        this.persistent = persistent;
    }

    synchronized SessionInfo get() {
        if (!this.loaded) {
            this.loaded = true;
            this.session = this.persistent ? load() : null;
        }
        return this.session;
    }

    synchronized void set(SessionInfo session) {
        this.session = session;
        this.loaded = true;
        if (this.persistent) {
            persist();
        }
    }

    /**
     * Drops the session held, so that it is read again from the file when next asked for.
     */
    synchronized void refresh() {
        this.loaded = false;
        this.session = null;
    }

    synchronized void persist() {
        if (!this.persistent) {
            return;
        }
        try {
            SessionInfo current = get();
            this.source.write(current != null ? current.toJson() : new JSONObject());
        } catch (JSONException e) {
            this.lifecycle.errorReporter().report(Events.PARSE_FAILURE, e);
        }
    }

    private SessionInfo load() {
        JSONObject stored = this.source.read();
        if (stored == null || stored.length() == 0) {
            return null;
        }
        try {
            return SessionInfo.fromJson(stored, this.lifecycle);
        } catch (JSONException e) {
            this.lifecycle.errorReporter().report(Events.PARSE_FAILURE, e);
            return null;
        }
    }
}
