package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects, in order and once each, the URIs of the image values resolved for the image loader.
 */
class SessionStore {
    final ImageLoader loader;
    private final List<URI> uris = new ArrayList<URI>();

    SessionStore(ImageLoader loader) {
        this.loader = loader;
    }

    synchronized void add(URI uri) {
        if (!uris.contains(uri)) {
            uris.add(uri);
        }
    }

    synchronized void clear() {
        uris.clear();
    }

    synchronized List<URI> getUris() {
        return new ArrayList<URI>(uris);
    }
}
