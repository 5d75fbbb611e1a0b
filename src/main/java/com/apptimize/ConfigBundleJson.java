package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bundle of visual change sets as JSON, under the keys the bundle is read from.
 */
class ConfigBundleJson extends JSONObject {

    ConfigBundleJson(ConfigBundle bundle) throws JSONException {
        put(ConfigBundle.STRINGS[0], DataItem.toJsonArray(bundle.variants));
        put(ConfigBundle.STRINGS[1], bundle.title);
        put(ConfigBundle.STRINGS[2], bundle.description);
    }
}
