/*
 * Starts the library once per app process, in Application.onCreate and before any activity. It
 * uses debug logging, a fixed device name, and server and pairing URLs read from system
 * properties.
 */
package com.apptimize.example;

import android.app.Application;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;

/**
 * The example app: starts the library when the app starts.
 */
public class ExampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The server URL falls back to a local address when example.server is unset. The pairing
        // URL is null when example.pairing is unset.
        ApptimizeOptions options = new ApptimizeOptions()
                .setLogLevel(ApptimizeOptions.LogLevel.DEBUG)
                .setDeviceName("example device")
                .setServerUrl(System.getProperty("example.server", "http://127.0.0.1:8787/"))
                .setPairingUrl(System.getProperty("example.pairing"));
        Apptimize.setup(this, "example-app-key", options);
        System.out.println("setup done; core: " + Apptimize.getCore());
    }
}
