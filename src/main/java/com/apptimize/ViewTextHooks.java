package com.apptimize;

import android.widget.TextView;

/**
 * Registers the texts of text views: the text and the hint.
 */
class ViewTextHooks {
    static void register(ViewPropertyReader reader) {
        reader.add(PropertyDescriptor.create("text", PropertyType.STRING, new SearchViewQueryAccessor(), MethodAccessor.forGetter(TextView.class, CharSequence.class, "getText")));
        reader.add(PropertyDescriptor.create("hint", PropertyType.STRING, new SearchViewQueryAccessor(), MethodAccessor.forGetter(TextView.class, CharSequence.class, "getHint")));
    }
}
