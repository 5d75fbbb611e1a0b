package com.apptimize;

/**
 * Reads a value given as text: a boolean, a whole number, a decimal number, or else the text itself.
 */
class ValueParser {
    static Object parse(String text) {
        String trimmed = text.trim();
        if (Boolean.TRUE.toString().equalsIgnoreCase(trimmed)) {
            return Boolean.TRUE;
        }
        if (Boolean.FALSE.toString().equalsIgnoreCase(trimmed)) {
            return Boolean.FALSE;
        }
        try {
            long number = Long.parseLong(trimmed);
            if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
                return Integer.valueOf((int) number);
            }
            return Long.valueOf(number);
        } catch (NumberFormatException e) {
            // not a whole number
        }
        try {
            return Double.valueOf(trimmed);
        } catch (NumberFormatException e) {
            return text;
        }
    }
}
