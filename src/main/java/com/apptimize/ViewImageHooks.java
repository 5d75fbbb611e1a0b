package com.apptimize;

import android.widget.ImageView;

/**
 * Registers the attributes of image views: the image's alpha and whether the bounds follow it.
 */
class ViewImageHooks {
    static void register(ViewPropertyReader reader) {
        reader.add(PropertyDescriptor.create("imageAlpha", PropertyType.INT, new NumberConverter(), MethodAccessor.forGetter(ImageView.class, Integer.TYPE, "getImageAlpha")));
        reader.add(PropertyDescriptor.create("adjustViewBounds", PropertyType.BOOLEAN, IdentityConverter.of(Boolean.class), MethodAccessor.forGetter(ImageView.class, Boolean.TYPE, "getAdjustViewBounds")));
    }
}
