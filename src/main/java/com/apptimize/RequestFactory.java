package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface RequestFactory {
    SocketConnection createRequest(URI uri, SocketListener listener, List<Pair<String, String>> config);
}
