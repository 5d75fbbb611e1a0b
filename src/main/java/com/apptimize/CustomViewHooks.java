package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

/**
 * Registers the button image of compound buttons (check boxes, radio buttons, switches) as the
 * URI of an image the image loader has fetched.
 */
class CustomViewHooks {
    static void register(ViewPropertyReader reader, ImageLoader imageLoader) {
        reader.add(PropertyDescriptor.create("buttonDrawable", PropertyType.IMAGE, LoaderPropertyHooks.images(imageLoader.getResources(), imageLoader), MethodAccessor.of(CompoundButton.class, Drawable.class, "getButtonDrawable", "setButtonDrawable")));
    }
}
