/*
 * Opens a socket connection to a URI with a listener and a list of header name/value pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface RequestFactory {
    SocketConnection createConnection(URI uri, SocketListener listener, List<Pair<String, String>> headers);
}
