package com.apptimize;

/**
 * The last step of a flush: the image disk cache is left without partial files.
 */
final class StateUtils {
    private StateUtils() {
    }

    static void apply(ContextInfo images) {
        images.deletePartial();
    }
}
