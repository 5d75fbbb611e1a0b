package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * A tracked node for one view: it follows the view's children, applies the changes assigned to
 * it and reports its actions when its screen starts and stops.
 */
interface ViewTracker extends TrackedNode {
    void attach();

    void update(TrackedNode source, Integer index);

    void markDestroyed();

    void refresh();

    void onChildrenChanged();

    void collectInto(Set<TrackedNode> nodes);

    void onMethodCalled(PropertyDescriptor property, Method method);

    void onStart();

    void onStop();
}
