package com.apptimize;

import android.widget.TextView;

/**
 * Registers the colours of text views: the text colour and the hint colour.
 */
class ViewStyleHooks {
    static void register(ViewPropertyReader reader) {
        reader.add(PropertyDescriptor.create("textColor", PropertyType.COLOR, new NumberConverter(), MethodAccessor.of(TextView.class, Integer.TYPE, "getCurrentTextColor", "setTextColor")));
        reader.add(PropertyDescriptor.create("hintTextColor", PropertyType.COLOR, new NumberConverter(), MethodAccessor.of(TextView.class, Integer.TYPE, "getCurrentHintTextColor", "setHintTextColor")));
    }
}
