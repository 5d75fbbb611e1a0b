/*
 * Makes one binding from the resources' density and shares it among three float properties on
 * View, which the reader then holds.
 */
package com.apptimize;

import android.content.res.Resources;
import android.view.View;

/**
 * Registers the offsets of every view in density-independent pixels: its translation and
 * elevation, converted with the display density of the resources.
 */
class ResourcePropertyHooks {
    static void register(ViewPropertyReader reader, Resources res) {
        // Read once here, so these descriptors keep this density even if the display's density
        // changes later.
        final float density = res.getDisplayMetrics().density;
        Binding<Number, Float> dips = new Binding<Number, Float>() {
            @Override
            public Number toValue(Float pixels) {
                // Pixels read as dips: 30 pixels at density 2.0 give 15.
                return pixels / density;
            }

            @Override
            public Float fromValue(Number dips) {
                // Any JSON number is taken and scaled back to pixels: 15 dips at density 2.0 set
                // 30 pixels.
                return dips.floatValue() * density;
            }

            @Override
            public Class<Number> getSourceType() {
                return Number.class;
            }

            @Override
            public Class<Float> getTargetType() {
                return Float.class;
            }
        };
        reader.add(PropertyDescriptor.create("translationX", PropertyType.FLOAT, dips, MethodAccessor.forGetter(View.class, Float.TYPE, "getTranslationX")));
        reader.add(PropertyDescriptor.create("translationY", PropertyType.FLOAT, dips, MethodAccessor.forGetter(View.class, Float.TYPE, "getTranslationY")));
        reader.add(PropertyDescriptor.create("elevation", PropertyType.FLOAT, dips, MethodAccessor.forGetter(View.class, Float.TYPE, "getElevation")));
    }
}
