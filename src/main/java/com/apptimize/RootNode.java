package com.apptimize;

/**
 * The root of a fragment's view tree, attached under the fragment's key once it is known.
 */
interface RootNode {
    void attach(ReflectedClass key, TrackerContext context);
}
