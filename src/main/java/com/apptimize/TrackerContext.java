package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.WeakHashMap;

/**
 * What the nodes of the tracked view trees share: the property registry, the UI dispatcher, the
 * sink for change names and the source of page events, which it hands to its listeners; it makes
 * the node for each view and keeps it while the view lives.
 */
class TrackerContext implements PageViewListener {
    // A debug flag: when set, the node loops stop after their first element.
    static boolean shortCircuit;

    private final ViewPropertyReader propertyReader;
    private final UiDispatcher dispatcher;
    private final ControllerBridge eventSink;
    private final List<PageViewListener> pageListeners = new CopyOnWriteArrayList<>();
    private final Map<View, ViewTracker> nodes = new WeakHashMap<>();

    TrackerContext(ClassLoader loader, ViewPropertyReader propertyReader, UiDispatcher dispatcher, ControllerBridge eventSink, SdkState controller) {
        this.propertyReader = propertyReader;
        this.dispatcher = dispatcher;
        this.eventSink = eventSink;
    }

    ViewPropertyReader getPropertyReader() {
        return this.propertyReader;
    }

    UiDispatcher getDispatcher() {
        return this.dispatcher;
    }

    ControllerBridge getEventSink() {
        return this.eventSink;
    }

    TrackerContext getEventSource() {
        return this;
    }

    void addListener(PageViewListener listener) {
        this.pageListeners.add(listener);
    }

    @Override
    public void onPageViewAttached(PageKey pageKey, View root) {
        for (PageViewListener listener : this.pageListeners) {
            listener.onPageViewAttached(pageKey, root);
        }
    }

    @Override
    public void onPageDetached(PageKey pageKey) {
        for (PageViewListener listener : this.pageListeners) {
            listener.onPageDetached(pageKey);
        }
    }

    /** The library's own views are left out of the trees. */
    boolean isTracked(View view) {
        return !view.getClass().getName().startsWith(TrackerContext.class.getPackage().getName() + '.');
    }

    /**
     * Returns the node of a child view: the one the view already has, moved under the parent,
     * else a new attached one.
     */
    ViewTracker createChild(View view, TrackedNode parent, Integer position) {
        ViewTracker node = this.nodes.get(view);
        if (node != null) {
            node.update(parent, position);
            node.onChildrenChanged();
            return node;
        }
        node = view instanceof AdapterView ? new AdapterViewNode(view, parent, position, this) : new ViewNode(view, parent, position, this);
        this.nodes.put(view, node);
        node.attach();
        return node;
    }

    /** A click on a tracked view: its node reports its actions. */
    void onClicked(Object view) {
        ViewTracker node = this.nodes.get(view);
        if (node != null) {
            node.onStart();
        }
    }

    /** Tells the node of the view that a method changing one of its properties was called. */
    void onMethodCalled(Object view, PropertyDescriptor property, Method method) {
        ViewTracker node = this.nodes.get(view);
        if (node != null) {
            node.onMethodCalled(property, method);
        }
    }
}
