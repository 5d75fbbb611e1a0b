package com.apptimize;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Uploads stored events and results of an app key; the server answers with a JSON object.
 */
class EventsRequest extends ServerRequest<JSONObject> {
    private final ApiClient client;

    EventsRequest(ApiClient client, String sdkKey, String events) {
        super(client.settings.url("events", "key", sdkKey), client.settings.accessToken, events);
        this.client = client;
    }

    @Override
    JSONObject parseResponse(InputStream stream) {
        return this.client.parseJson(stream);
    }
}
