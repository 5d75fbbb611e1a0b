/*
 * Builds the request URL from the client's settings with the SDK key and sends the settings'
 * access token. parseResponse turns the reply into the set of strings found in its keys array.
 */
package com.apptimize;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server for the keys enabled for an app key.
 */
class KeysRequest extends ServerRequest<Set<String>> {
    private final ApiClient client;

    KeysRequest(ApiClient client, String sdkKey) {
        super(client.settings.url("keys", "key", sdkKey), client.settings.accessToken, null);
        this.client = client;
    }

    @Override
    Set<String> parseResponse(InputStream stream) {
        JSONObject json = this.client.parseJson(stream);
        // When parseJson yields null, the result is null, not an empty set.
        if (json == null) {
            return null;
        }
        // A reply without a keys array gives an empty set, and repeated keys collapse into one.
        Set<String> keys = new HashSet<String>();
        JSONArray array = json.optJSONArray("keys");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.optString(i));
            }
        }
        return keys;
    }
}
