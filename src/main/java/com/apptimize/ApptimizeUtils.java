/*
 * Static helpers used across the package. They count non-null arguments, filter a map by key type,
 * turn an exception into text and delete a file tree. They also compare values with null handling
 * or as numbers, read a text file under a relaxed StrictMode policy, and load a class by name.
 * Message text lives in STRINGS, decoded once when the class loads.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class ApptimizeUtils {

    private static final String TAG = ApptimizeUtils.class.getSimpleName();

    // Strings are kept XOR-encoded and decoded once when the class loads.
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Uses the same scheme with keys 55, 22, 60, 59 and 107 chosen by index mod 5; for example
     * index 3 uses key 59.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * For the arguments (a, null, b) it returns 2, and a call with no arguments returns 0.
     */
    public static int countNonNull(Object... array) {
        int count = 0;
        for (Object obj : array) {
            count += (obj != null) ? 1 : 0;
        }
        return count;
    }

    /**
     * Keeps only entries whose key is an instance of clazz and casts each kept key to U; values
     * are put in unchanged. Null keys fail isInstance and are dropped. Example: {1:"a", "x":"b"}
     * filtered with Integer.class gives {1:"a"}.
     */
    public static <T, U extends T, V> Map<U, V> filterByKeyType(Map<T, V> map, Class<U> clazz) {
        Map<U, V> out = new HashMap<>();
        for (Map.Entry<T, V> entry : map.entrySet()) {
            if (clazz.isInstance(entry.getKey())) {
                out.put(clazz.cast(entry.getKey()), entry.getValue());
            }
        }
        return out;
    }

    /**
     * The first line joins the class name and message with STRINGS[1], then the full stack trace
     * is appended.
     */
    public static String stackTraceToString(Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        printer.println(e.getClass().getName() + STRINGS[1] + e.getMessage());
        e.printStackTrace(printer);
        return writer.toString();
    }

    /**
     * Children are deleted first so a directory is empty when its own delete runs. Delete results
     * are ignored. When listFiles returns null, the method goes straight to deleting the file
     * itself.
     */
    public static void deleteRecursively(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                if (child != null) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Null equals only null; otherwise the left object's equals decides, so the argument order
     * matters when equals is not symmetric.
     */
    public static boolean equalsSafe(Object a, Object b) {
        if (a == null) {
            return b == null;
        } else {
            return a.equals(b);
        }
    }

    /**
     * When both are Numbers, ListUtils.equalNumbers compares them instead of equals, which would
     * return false for an Integer and a Long; any other pair falls back to equalsSafe.
     */
    public static boolean numericEquals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ListUtils.equalNumbers((Number)a, (Number)b);
        } else {
            return equalsSafe(a, b);
        }
    }

    /**
     * Returns null when the file is missing or reading fails, the trimmed first token otherwise,
     * and "" when the scanner finds no token. Disk reads are allowed on this thread only during
     * the read, and the outer finally restores the previous policy.
     */
    public static String readFileContents(File file) {
        String contents = null;
        StrictMode.ThreadPolicy previousPolicy;

        previousPolicy = StrictMode.allowThreadDiskReads();

        try {
            if (file.exists()) {
                Logger.debug(TAG, STRINGS[8] + file.getAbsolutePath());
                Scanner fileScanner = null;
                try {
                    // The second Scanner argument is the charset name and useDelimiter sets the
                    // pattern that ends the single next() token.
                    fileScanner = new Scanner(file, STRINGS[6]).useDelimiter(STRINGS[5]);
                    contents = fileScanner.hasNext() ? fileScanner.next().trim() : "";
                } catch (Exception e) {
                    Logger.warn(TAG, STRINGS[4] + file.getAbsolutePath(), e);
                } finally {
                    // The scanner is still null when its constructor threw, which is why it is
                    // checked before closing.
                    if (fileScanner != null) {
                        fileScanner.close();
                    }
                }
            } else {
                Logger.debug(TAG, STRINGS[2] + file.getAbsolutePath());
            }
        } finally {
            StrictMode.setThreadPolicy(previousPolicy);
        }
        // Runs after the policy has been restored; contents may be null here, and string
        // concatenation prints it as null.
        Logger.debug(TAG, STRINGS[7] + file.getAbsolutePath() + STRINGS[3] + contents + "");

        return contents;
    }

    public static String getConstantString() {
        return STRINGS[0];
    }

    /**
     * Returns null instead of throwing when the class is not found; Class.forName also initializes
     * the class it loads.
     */
    public static Class<?> loadClassOrNull(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
