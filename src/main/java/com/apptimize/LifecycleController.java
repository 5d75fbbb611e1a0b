/*
 * Holds the SDK's shared collaborators, a running flag and a listener list. The constructor wires
 * the logger into the store, start() and stop() flip the flag, and stop() then runs the registered
 * Callbacks. The object also serves as its own clock, with now() and elapsedSince() based on the
 * device's elapsed-realtime counter.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LifecycleController {
    private EventBroadcaster reporter;
    private SdkStore store;
    private ApptimizeController controller;
    private SdkLogger logger;
    private AtomicBoolean running;
    private List<Callback> listeners;
    public static int instanceCount;
    public static int flag;
    /**
     * Decoded once in the static block below, and used as the message when start() is called while
     * already running.
     */
    private static final String alreadyRunningMessage;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR-decode each character with a five-value rotating key
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        alreadyRunningMessage = new String(chars).intern();
    }

    public LifecycleController(EventBroadcaster reporter, SdkStore store, ApptimizeController controller) {
        this(reporter, store, controller, null);
    }

    public LifecycleController(EventBroadcaster reporter, SdkStore store, ApptimizeController controller, SdkLogger logger) {
        int count = instanceCount;
        this.running = new AtomicBoolean(false);
        this.listeners = new ArrayList<>();
        this.reporter = reporter;
        this.store = store;
        this.controller = controller;
        // A null logger is replaced with a fresh SdkLogger, so getLogger() is non-null after
        // construction and the store receives the same instance.
        if (logger == null) {
            logger = new SdkLogger();
        }

        try {
            this.logger = logger;
            this.store.setLogger(this.logger);
            if (Callback.passCount != 0) {
                count++;
                instanceCount = count;
            }

        } catch (IllegalStateException e) {
            throw e;
        }
    }

    public SdkStore getStore() {
        return this.store;
    }

    public ApptimizeController getController() {
        return this.controller;
    }

    /**
     * Returns this, so callers asking for a clock get now() and elapsedSince() from this object.
     */
    public LifecycleController clock() {
        return this;
    }

    public long now() {
        // SystemClock.elapsedRealtime() counts milliseconds since boot, including deep sleep, and
        // is unaffected by wall-clock changes.
        return android.os.SystemClock.elapsedRealtime();
    }

    public long elapsedSince(long start) {
        // Example: a start of 1000 and a now of 1500 give 500 ms; start must come from now() for
        // the difference to be meaningful.
        return now() - start;
    }

    public EventBroadcaster errorReporter() {
        return this.reporter;
    }

    public ApptimizeController thread() {
        return this.controller;
    }

    public ApptimizeController scheduler() {
        return this.controller;
    }

    public SdkLogger getLogger() {
        return this.logger;
    }

    public void start() {
        try {
            // A second start() without an intervening stop() throws IllegalStateException; the
            // flag is set only after this check passes.
            if (this.running.get()) {
                throw new IllegalStateException(alreadyRunningMessage);
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        this.running.set(true);
    }

    public void stop() {
        int count = instanceCount;
        // The flag is cleared before any listener runs, so a listener that calls isRunning() sees
        // false.
        this.running.set(false);
        synchronized (this.listeners) {
            for (Callback listener : this.listeners) {
                listener.run();
                if (count != 0) {
                    break;
                }
            }
        }
    }

    public boolean isRunning() {
        return this.running.get();
    }

    public void addListener(Callback listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }
}
