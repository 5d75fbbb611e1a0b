package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the encoded bytes of the images in use; once a round of downloads is
 * complete, the bytes of images no longer in use are dropped.
 */
class MemoryCache {
    final ImageLoader loader;
    private final Map<URI, byte[]> data = new HashMap<URI, byte[]>();
    private Set<URI> inUse = new HashSet<URI>();

    MemoryCache(ImageLoader loader) {
        this.loader = loader;
    }

    synchronized void add(URI uri) {
        inUse.add(uri);
    }

    synchronized void put(URI uri, byte[] bytes) {
        data.put(uri, bytes);
        inUse.add(uri);
    }

    synchronized void markComplete() {
        data.keySet().retainAll(inUse);
        inUse = new HashSet<URI>();
    }
}
