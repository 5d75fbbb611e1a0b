package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the customer user id and the install id across launches.
 */
final class UserIdStore {
    private static final String PREFS = "apptimize_user";
    private static final String KEY = "id";
    private static final String INSTALL_KEY = "install";

    private UserIdStore() {
    }

    static void save(Context context, String userId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (userId == null) {
            editor.remove(KEY);
        } else {
            editor.putString(KEY, userId);
        }
        editor.apply();
    }

    static String load(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    }

    // The id kept for this install; the fresh one is kept when there is none yet.
    static String loadInstallId(Context context, String fresh) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = preferences.getString(INSTALL_KEY, null);
        if (stored != null) {
            return stored;
        }
        preferences.edit().putString(INSTALL_KEY, fresh).apply();
        return fresh;
    }
}
