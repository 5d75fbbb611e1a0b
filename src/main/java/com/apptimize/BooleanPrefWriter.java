/*
 * Stores a key and boolean value, then puts that pair into the supplied editor on write; the
 * stored owner is not read here.
 */
package com.apptimize;

import android.content.SharedPreferences;

class BooleanPrefWriter implements PrefsWriter {
   final String key;
   final boolean value;
   final Preferences owner;

   BooleanPrefWriter(Preferences owner, String key, boolean value) {
      this.owner = owner;
      this.key = key;
      this.value = value;
   }

   @Override
   public void write(SharedPreferences preferences, SharedPreferences.Editor editor) {
      editor.putBoolean(this.key, this.value);
   }
}
