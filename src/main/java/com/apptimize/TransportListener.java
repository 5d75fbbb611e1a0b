package com.apptimize;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Hands the socket client's events to the message handler: the ids it connects with, the
 * variables sent once connected, the commands that arrive, and when to connect again.
 */
class TransportListener {
    final MessageHandler handler;

    TransportListener(MessageHandler handler) {
        this.handler = handler;
    }

    List<Pair<String, String>> getHeaders() {
        List<Pair<String, String>> headers = new ArrayList<>();
        headers.add(new Pair<>("appKey", this.handler.appKey));
        headers.add(new Pair<>("environmentKey", this.handler.environmentKey));
        headers.add(new Pair<>("instanceId", this.handler.instanceId));
        return headers;
    }

    void onOpen() {
        this.handler.sendVariables();
    }

    void onMessage(JSONObject message) {
        this.handler.handleCommand(message, this.handler.lifecycle);
    }

    void onReconnectDue() {
        this.handler.connect();
    }
}
