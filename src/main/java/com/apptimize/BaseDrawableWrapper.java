package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * Wraps a drawable of one kind so that its images can be loaded and a new one merged into it.
 */
abstract class BaseDrawableWrapper {
    final DrawableContext context;

    BaseDrawableWrapper(DrawableContext context) {
        this.context = context;
    }

    abstract void loadInto(Target target);

    abstract String getTypeName();

    abstract Drawable mergeWith(BaseDrawableWrapper newDrawable);
}
