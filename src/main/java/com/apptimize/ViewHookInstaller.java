/*
 * Installs method hooks on View and AdapterView as soon as it is constructed, with the dispatcher
 * taken from the TrackerContext. registerHooks looks up three methods by reflection, using names
 * from STRINGS. It registers a ClickHook or an ItemClickHook for each one through
 * HookRegistry.registerIfAbsent.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

public class ViewHookInstaller {
    static final String TAG = ViewHookInstaller.class.getSimpleName();
    TrackerContext trackerContext;
    UiDispatcher dispatcher;
    private static final String[] STRINGS;

    // Decodes the string table (XOR with a repeating five-value key).
    static {
        String[] encoded = {"", "", "", ""};
        int[] key = {71, 86, 49, 105, 93};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                chars[position] = (char) (chars[position] ^ key[position % 5]);
                position++;
            }
            STRINGS[index] = new String(chars).intern();
        }
    }

    public ViewHookInstaller(TrackerContext trackerContext) {
        this.trackerContext = trackerContext;
        // The dispatcher is read before registerHooks, so the hooks given this object can already
        // use it.
        this.dispatcher = trackerContext.getDispatcher();
        registerHooks();
    }

    private void registerHooks() {
        // All three lookups share one try, so a missing method skips the registrations after it
        // and only logs an error, while hooks registered before it stay.
        try {
            HookRegistry.registerIfAbsent(View.class.getMethod(STRINGS[0]), new ClickHook(this));
            // This lookup matches an AdapterView method by its exact parameter types: View, int
            // and long.
            HookRegistry.registerIfAbsent(AdapterView.class.getMethod(STRINGS[3], View.class, Integer.TYPE, Long.TYPE), new ItemClickHook(this));
            HookRegistry.registerIfAbsent(View.class.getMethod(STRINGS[2]), new ClickHook(this));
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, STRINGS[1], e);
        }
    }
}
