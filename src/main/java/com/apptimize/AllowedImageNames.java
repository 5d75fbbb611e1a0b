package com.apptimize;

import java.util.HashSet;

/**
 * The names of the properties whose values are images the image loader fetches: those that
 * LoaderPropertyHooks and CustomViewHooks register.
 */
final class AllowedImageNames extends HashSet<String> {
    AllowedImageNames() {
        add("image");
        add("background");
        add("buttonDrawable");
    }
}
