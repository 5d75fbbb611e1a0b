package com.apptimize;

/**
 * The controller's link to the other processes of the app.
 */
interface Dispatcher {
    void initialize();

    /**
     * Reports the value this process computed for a call of the handler registered under key.
     */
    void reportValue(String key, String name, long value, Object[] parameters);

    void reportValueAsync(String key, String name, long value, Object[] parameters);

    void addListener(DispatcherListener listener);

    /**
     * Asks for the sync turn, which one process holds at a time; nested calls count.
     */
    void start();

    void stop();

    int getCount();

    void shutdown();
}
