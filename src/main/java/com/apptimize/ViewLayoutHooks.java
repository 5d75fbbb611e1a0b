/*
 * Adds rotation, scaleX and scaleY descriptors, each read as a float through View's getter. Once a
 * tracker context is set on the reader, each addition also hooks the property's method.
 */
package com.apptimize;

import android.view.View;

/**
 * Registers the transform of every view: its rotation and scale.
 */
class ViewLayoutHooks {
    static void register(ViewPropertyReader reader) {
        reader.add(PropertyDescriptor.create("rotation", PropertyType.FLOAT, new FloatNumberConverter(), MethodAccessor.forGetter(View.class, Float.TYPE, "getRotation")));
        reader.add(PropertyDescriptor.create("scaleX", PropertyType.FLOAT, new FloatNumberConverter(), MethodAccessor.forGetter(View.class, Float.TYPE, "getScaleX")));
        reader.add(PropertyDescriptor.create("scaleY", PropertyType.FLOAT, new FloatNumberConverter(), MethodAccessor.forGetter(View.class, Float.TYPE, "getScaleY")));
    }
}
