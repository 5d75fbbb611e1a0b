package com.apptimize;

/**
 * Marker parameter of the package-private constructors that stand for synthetic accessors.
 */
final class AccessMarker {
    private AccessMarker() {
    }
}
