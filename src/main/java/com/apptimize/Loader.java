/*
 * Wraps one drawable so that a later into call hands it to the target's add method. Instances come
 * only from load, because the constructor is private.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * Loads one drawable into a target.
 */
final class Loader {
    private final Drawable drawable;

    private Loader(Drawable drawable) {
        this.drawable = drawable;
    }

    static Loader load(Drawable drawable) {
        return new Loader(drawable);
    }

    void into(Target target) {
        target.add(drawable);
    }
}
