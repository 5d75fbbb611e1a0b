/*
 * Forwards attach, detach and release events of view-hosting objects to a callback set after
 * construction; each event is dropped while no callback is set.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Receives the events of objects that host views and hands them to its callback.
 */
class HostListener {
    final UiDispatcher executor;
    final SdkState controller;
    private HostListenerCallback callback;

    HostListener(UiDispatcher executor, SdkState controller) {
        this.executor = executor;
        this.controller = controller;
    }

    /**
     * Replaces any earlier callback; passing null stops forwarding again.
     */
    void setCallback(HostListenerCallback callback) {
        this.callback = callback;
    }

    /**
     * Events that come before setCallback are lost, not held for later.
     */
    void onObjectAttached(Object object, Activity activity, View root, Integer id) {
        if (callback != null) {
            callback.onObjectAttached(object, activity, root, id);
        }
    }

    void onObjectDetached(Object object) {
        if (callback != null) {
            callback.onObjectDetached(object);
        }
    }

    void onObjectReleased(Object object) {
        if (callback != null) {
            callback.onObjectReleased(object);
        }
    }
}
