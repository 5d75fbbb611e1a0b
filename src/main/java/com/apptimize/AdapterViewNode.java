package com.apptimize;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * The node of an adapter view: it also refreshes when the adapter's data change.
 */
class AdapterViewNode extends ViewNode {
    private final UiDispatcher dispatcher;
    private Adapter observed;
    private AdapterNodeHost observer;

    AdapterViewNode(View view, TrackedNode source, Integer index, TrackerContext trackerContext) {
        super(view, source, index, trackerContext);
        this.dispatcher = trackerContext.getDispatcher();
    }

    @Override
    public void attach() {
        super.attach();
        View view = getViewRef().get();
        if (!(view instanceof AdapterView)) {
            return;
        }
        Adapter adapter = ((AdapterView<?>) view).getAdapter();
        if (adapter == null || adapter == this.observed) {
            return;
        }
        if (this.observed != null) {
            this.observed.unregisterDataSetObserver(this.observer);
        }
        this.observer = new AdapterNodeHost(this);
        adapter.registerDataSetObserver(this.observer);
        this.observed = adapter;
    }

    /** Runs the task after the adapter view has laid out its new children. */
    void postRefresh(BaseTask task) {
        View view = getViewRef().get();
        if (view != null) {
            this.dispatcher.post(view, task);
        }
    }
}
