package com.apptimize;

import java.util.List;

public class EventCollector implements EventSink {
    private static final String TAG = EventCollector.class.getSimpleName();
    private UpdateHandler delegate;
    private List<ActivityListener> events;

    @Override
    public void addEvent(ActivityListener activityListener) {
        this.events.add(activityListener);
    }

    @Override
    public void handleUpdate(StateUpdate update) {
        if (this.delegate != null) {
            this.delegate.handleUpdate(update);
        }
    }
}
