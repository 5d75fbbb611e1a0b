package com.apptimize;

import android.view.View;

/**
 * Registers the general attributes of every view: alpha, visibility and whether it is enabled.
 */
class ViewAttributeHooks {
    static void register(ViewPropertyReader reader) {
        reader.add(PropertyDescriptor.create("alpha", PropertyType.FLOAT, new FloatNumberConverter(), MethodAccessor.forGetter(View.class, Float.TYPE, "getAlpha")));
        reader.add(PropertyDescriptor.create("visibility", PropertyType.INT, new NumberConverter(), MethodAccessor.forGetter(View.class, Integer.TYPE, "getVisibility")));
        reader.add(PropertyDescriptor.create("enabled", PropertyType.BOOLEAN, IdentityConverter.of(Boolean.class), MethodAccessor.forGetter(View.class, Boolean.TYPE, "isEnabled")));
    }
}
