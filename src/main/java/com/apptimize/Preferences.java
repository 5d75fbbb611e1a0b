package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's shared preferences. They are loaded once on a background thread: a read waits for the
 * load to end, and the listeners given to afterLoad run once it has.
 */
final class Preferences {
    private static final String NAME = "sdk_preferences";
    private static final Preferences INSTANCE = new Preferences();

    interface LoadListener {
        void onLoaded(Context context);
    }

    private SharedPreferences preferences;
    private boolean loading;
    private final List<LoadListener> listeners = new ArrayList<>();

    static Preferences getInstance() {
        return INSTANCE;
    }

    String getString(Context context, String key, String defaultValue) {
        SharedPreferences loaded = loaded(context);
        return loaded == null ? defaultValue : loaded.getString(key, defaultValue);
    }

    void putString(final Context context, final String key, final String value) {
        write(context, new PrefsWriter() {
            @Override
            public void write(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.putString(key, value);
            }
        });
    }

    void write(Context context, PrefsWriter writer) {
        SharedPreferences target = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = target.edit();
        writer.write(target, editor);
        editor.apply();
    }

    /** Runs the listener once the preferences are loaded: now if they are. */
    void afterLoad(Context context, LoadListener listener) {
        synchronized (this) {
            if (this.preferences == null) {
                this.listeners.add(listener);
                load(context);
                return;
            }
        }
        listener.onLoaded(context);
    }

    /** Loads the preferences again, as another process may have written them. */
    synchronized void refresh(Context context) {
        this.preferences = null;
        load(context);
    }

    // A read waits for the load: the config cache reads its id sets once, at setup, and writes back what it read.
    private synchronized SharedPreferences loaded(Context context) {
        if (this.preferences == null) {
            load(context);
        }
        while (this.preferences == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return this.preferences;
    }

    private synchronized void load(final Context context) {
        if (this.loading) {
            return;
        }
        this.loading = true;
        final Context appContext = context.getApplicationContext();
        Dispatch.executor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences loaded = appContext.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
                loaded.getAll();
                List<LoadListener> waiting;
                synchronized (Preferences.this) {
                    preferences = loaded;
                    loading = false;
                    waiting = new ArrayList<>(listeners);
                    listeners.clear();
                    Preferences.this.notifyAll();
                }
                for (LoadListener listener : waiting) {
                    listener.onLoaded(appContext);
                }
            }
        });
    }
}
