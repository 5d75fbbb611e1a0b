package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the customer user id across launches.
 */
final class UserIdStore {
    private static final String PREFS = "apptimize_user";
    private static final String KEY = "id";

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
}
