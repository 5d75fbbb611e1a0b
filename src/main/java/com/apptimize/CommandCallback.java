package com.apptimize;

import org.json.JSONObject;

/**
 * Receives the dashboard's commands that the message handler hands on.
 */
interface CommandCallback {
    void notifyChanged();

    void onCommand(JSONObject message);

    void onData(JSONObject message);

    void onPayload(JSONObject message);

    void onMessage(JSONObject message);

    void onUpdate(JSONObject message);

    void onRequest(JSONObject message);
}
