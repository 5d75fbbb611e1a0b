package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the events of the event store with the experiment results; the events sent leave the
 * store once the server has them, and stay there for the next upload otherwise. Scheduled at a
 * fixed delay by setup.
 */
class EventUploader implements Runnable {
    private final LifecycleController manager;
    private final DataSource events;
    private final ApiClient client;
    private final String appKey;
    private final ExperimentStore experimentStore;

    EventUploader(LifecycleController manager, DataSource events, ApiClient client, String appKey, ExperimentStore experimentStore) {
        this.manager = manager;
        this.events = events;
        this.client = client;
        this.appKey = appKey;
        this.experimentStore = experimentStore;
    }

    @Override
    public void run() {
        JSONObject content = this.events.read();
        final JSONArray sent = content == null ? null : content.optJSONArray("events");
        if (sent == null || sent.length() == 0) {
            return;
        }
        String body;
        try {
            body = new JSONObject().put("events", sent).put("results", this.experimentStore.getSnapshot().toJson()).toString();
        } catch (JSONException e) {
            this.manager.errorReporter().report(Events.STORE_ERROR, e);
            return;
        }
        this.client.submitEvents(this.appKey, body, new RequestCallback<JSONObject>() {
            @Override
            public void onSkipped() {
                // offline: the events stay for the next upload
            }

            @Override
            public void onNotModified() {
                // nothing taken: the events stay for the next upload
            }

            @Override
            public void onSuccess(JSONObject response, HttpURLConnection connection) {
                drop(sent.length());
            }

            @Override
            public void onFailure(HttpURLConnection connection) {
                // not received: the events stay for the next upload
            }
        });
    }

    private void drop(int count) {
        EventStore store = this.events.openStore();
        try {
            store.drop(count);
            store.commit();
        } finally {
            store.close();
        }
    }
}
