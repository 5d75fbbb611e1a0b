package com.apptimize;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Null-safe comparisons of settings lists and maps, and of numbers of any boxed type.
 */
class ListUtils {

    /**
     * Whether two lists hold the same elements, in any order; null equals only null.
     */
    static boolean areEqual(List<?> a, List<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        List<?> rest = new ArrayList<Object>(b);
        for (Object element : a) {
            if (!rest.remove(element)) {
                return false;
            }
        }
        return true;
    }

    static boolean areEqual(Map<?, ?> a, Map<?, ?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.equals(b);
    }

    /**
     * Whether two numbers have the same value, whatever their boxed types (1, 1L and 1.0 are equal).
     */
    static boolean equalNumbers(Number a, Number b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (isIntegral(a) && isIntegral(b)) {
            return a.longValue() == b.longValue();
        }
        double x = a.doubleValue();
        double y = b.doubleValue();
        if (Double.isNaN(x) || Double.isNaN(y) || Double.isInfinite(x) || Double.isInfinite(y)) {
            return Double.compare(x, y) == 0;
        }
        return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }
}
