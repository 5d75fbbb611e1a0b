package com.apptimize;

/**
 * Writes class names in their source form, with nested classes joined by dots.
 */
class NameFormatter {
    static String format(String className) {
        return className.replace('$', '.');
    }
}
