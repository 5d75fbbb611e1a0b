package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * Receives the drawables loaded into it.
 */
interface Target {
    void add(Drawable drawable);
}
