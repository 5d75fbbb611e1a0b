package com.apptimize;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Asks the server for the SDK settings of an app key and app version.
 */
class SettingsRequest extends ServerRequest<JSONObject> {
    private final ApiClient client;

    SettingsRequest(ApiClient client, String sdkKey, String appVersion) {
        super(client.settings.url("settings", "key", sdkKey, "version", appVersion), client.settings.accessToken, null);
        this.client = client;
    }

    @Override
    JSONObject parseResponse(InputStream stream) {
        return this.client.parseJson(stream);
    }
}
