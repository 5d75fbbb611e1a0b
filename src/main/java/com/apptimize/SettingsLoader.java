package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Fetches the SDK settings of the app key and app version: the settings received replace those in
 * use and their id lists go to the config cache; a request that gets no settings is tried again
 * after the retry delay of the settings in use. Started by setup.
 */
class SettingsLoader implements Runnable, RequestCallback<JSONObject> {
    private final ApiClient client;
    private final String appKey;
    private final String appVersion;
    private final ConfigCache cache;
    private final DataStore dataStore;
    private final ScheduledExecutorService scheduler;

    SettingsLoader(ApiClient client, String appKey, String appVersion, ConfigCache cache, DataStore dataStore, ScheduledExecutorService scheduler) {
        this.client = client;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.cache = cache;
        this.dataStore = dataStore;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        this.client.fetchSettings(this.appKey, this.appVersion, this);
    }

    @Override
    public void onSkipped() {
        retry();
    }

    @Override
    public void onNotModified() {
        // unchanged on the server: the settings in use stay
    }

    @Override
    public void onSuccess(JSONObject response, HttpURLConnection connection) {
        if (response == null) {
            retry();
            return;
        }
        this.cache.applyServerConfig(response);
        this.dataStore.setSettings(SdkSettings.fromJson(response));
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        retry();
    }

    private void retry() {
        Long delay = this.dataStore.getSettings().getRetryDelay();
        this.scheduler.schedule(this, delay != null ? delay : SdkSettings.defaults.getRetryDelay(), TimeUnit.MILLISECONDS);
    }
}
