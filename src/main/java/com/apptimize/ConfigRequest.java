package com.apptimize;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Asks the server for the metadata of an app key for one user.
 */
class ConfigRequest extends ServerRequest<JSONObject> {
    private final ApiClient client;

    ConfigRequest(ApiClient client, String sdkKey, String userId) {
        super(client.settings.url("config", "key", sdkKey, "user", userId), client.settings.accessToken, null);
        this.client = client;
    }

    @Override
    JSONObject parseResponse(InputStream stream) {
        return this.client.parseJson(stream);
    }
}
