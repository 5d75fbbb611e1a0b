package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Where the SDK's requests go: the server's base address, set by the app or the test, and the
 * access token sent with each request, if any.
 */
public class Settings {
    final String serverUrl;
    final String accessToken;

    public Settings(String serverUrl, String accessToken) {
        this.serverUrl = serverUrl;
        this.accessToken = accessToken;
    }

    /**
     * The address of a resource on the server, with the given query parameters (name, value, ...);
     * null without a server address, which the request then fails to open.
     */
    String url(String path, String... params) {
        if (this.serverUrl == null) {
            return null;
        }
        StringBuilder url = new StringBuilder(this.serverUrl);
        if (!this.serverUrl.endsWith("/")) {
            url.append('/');
        }
        url.append(path);
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) {
                continue;
            }
            url.append(url.indexOf("?") < 0 ? '?' : '&');
            url.append(encode(params[i])).append('=').append(encode(params[i + 1]));
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
