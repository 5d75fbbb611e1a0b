package com.apptimize;

import java.util.Map;

/**
 * Receives the events that are tracked, and the time at which they are applied.
 */
interface EventSink {
    void onEventTime(long applied);

    void onEvent(String eventName, EventData source, Map<String, Object> attributes);
}
