/*
 * Adapts the EventSink callbacks to a MessageHandler. Event times and named events, with their
 * source and attribute map, are forwarded unchanged and synchronously.
 */
package com.apptimize;

import java.util.Map;

class HostListenerBridge implements EventSink {
    final MessageHandler messageHandler;

    HostListenerBridge(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    @Override
    public void onEventTime(long applied) {
        this.messageHandler.sendEventTime(applied);
    }

    @Override
    public void onEvent(String eventName, EventData source, Map<String, Object> attributes) {
        this.messageHandler.sendEvent(eventName, source, attributes);
    }
}
