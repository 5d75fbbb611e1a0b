package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the experiment store in step with its file: on start each channel's persisted message is
 * handed to the handlers registered for it, and a flush writes the store's snapshot back.
 */
class StoreSynchronizer {
    /** The store's snapshot. */
    static final String MAIN_CHANNEL = "main";
    /** Requests to reset the store. */
    static final String CONTROL_CHANNEL = "control";

    interface Handler {
        void handle(JSONObject message) throws JSONException;
    }

    private final ExperimentStore store;
    private final DataSource source;
    private final LifecycleController lifecycle;
    private final Map<String, List<Handler>> handlers = new HashMap<String, List<Handler>>();
    private boolean running = false;

    StoreSynchronizer(ExperimentStore store, DataSource source, LifecycleController lifecycle) {
        this.store = store;
        this.source = source;
        this.lifecycle = lifecycle;
    }

    synchronized void register(String channel, Handler handler) {
        List<Handler> list = this.handlers.get(channel);
        if (list == null) {
            list = new ArrayList<Handler>();
            this.handlers.put(channel, list);
        }
        list.add(handler);
    }

    synchronized void start() {
        this.running = true;
        JSONObject content = this.source.read();
        if (content == null) {
            return;
        }
        for (Map.Entry<String, List<Handler>> entry : this.handlers.entrySet()) {
            JSONObject message = content.optJSONObject(entry.getKey());
            if (message == null) {
                continue;
            }
            for (Handler handler : entry.getValue()) {
                try {
                    handler.handle(message);
                } catch (JSONException e) {
                    this.lifecycle.errorReporter().report(Events.STORE_ERROR, e);
                }
            }
        }
    }

    /**
     * Writes the store's snapshot to the file; a pending reset request is consumed.
     */
    synchronized void flush() {
        if (!this.running) {
            return;
        }
        try {
            JSONObject content = new JSONObject();
            content.put(MAIN_CHANNEL, this.store.getSnapshot().toJson());
            this.source.write(content);
        } catch (JSONException e) {
            this.lifecycle.errorReporter().report(Events.STORE_ERROR, e);
        }
    }

    synchronized void stop() {
        this.running = false;
    }
}
