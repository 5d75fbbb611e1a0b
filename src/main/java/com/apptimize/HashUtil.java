/*
 * Static helpers for converting streams and strings to bytes, an order-free hash of a collection,
 * and checksums built from a canonical text that appendCanonical writes, so equal nested maps and
 * lists give equal text whatever their key order.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Checksums and fingerprints of the SDK's state, and the byte conversions of request and response bodies.
 */
class HashUtil {

    static byte[] readBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Loops until read returns -1 at end of stream; the stream is left open for the caller.
        while ((n = stream.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] toBytes(String body) {
        return body.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A hash of a set's elements that doesn't depend on their order.
     */
    static long hash(Collection<?> elements) {
        // Adding one term per element makes order irrelevant; starting at the size also counts the
        // elements, and long overflow just wraps. An empty collection gives 0.
        long sum = elements.size();
        for (Object element : elements) {
            Adler32 adler = new Adler32();
            byte[] bytes = String.valueOf(element).getBytes(StandardCharsets.UTF_8);
            adler.update(bytes, 0, bytes.length);
            sum += adler.getValue() * 1000003L;
        }
        return sum;
    }

    static void update(Checksum checksum, long value) {
        // Feeds the eight bytes of value, most significant first, with one update call per byte.
        for (int shift = 56; shift >= 0; shift -= 8) {
            checksum.update((int) (value >>> shift) & 0xff);
        }
    }

    /**
     * A checksum of a map's content, the same for equal content whatever the maps' key order.
     */
    static long checksum(Map<?, ?> map) {
        StringBuilder canonical = new StringBuilder();
        appendCanonical(canonical, map);
        byte[] bytes = canonical.toString().getBytes(StandardCharsets.UTF_8);
        Adler32 adler = new Adler32();
        adler.update(bytes, 0, bytes.length);
        return adler.getValue();
    }

    private static void appendCanonical(StringBuilder out, Object value) {
        if (value instanceof Map) {
            // Keys are compared as strings, so two keys with the same text collapse to one entry,
            // and the value iterated last is kept.
            Map<String, Object> sorted = new TreeMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                sorted.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            out.append('{');
            for (Map.Entry<String, Object> entry : sorted.entrySet()) {
                // Length prefixes keep the text unambiguous: a map of key a to value "b" becomes
                // {1:a=1:b,}, so a key holding '=' or ',' cannot pass for another entry.
                out.append(entry.getKey().length()).append(':').append(entry.getKey()).append('=');
                appendCanonical(out, entry.getValue());
                out.append(',');
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            // Elements keep their iteration order, so lists with the same items in another order
            // differ.
            for (Object element : (Collection<?>) value) {
                appendCanonical(out, element);
                out.append(',');
            }
            out.append(']');
        } else {
            // A null value and the string "null" both write 4:null and so checksum alike.
            String text = String.valueOf(value);
            out.append(text.length()).append(':').append(text);
        }
    }

    /**
     * A hex fingerprint of the given lists; null lists and empty lists differ.
     */
    @SafeVarargs
    static String fingerprint(List<String>... lists) {
        StringBuilder canonical = new StringBuilder();
        for (List<String> list : lists) {
            // A null list writes '-' while an empty one writes [], which keeps the two apart.
            if (list == null) {
                canonical.append('-');
            } else {
                appendCanonical(canonical, list);
            }
            canonical.append(';');
        }
        byte[] bytes = canonical.toString().getBytes(StandardCharsets.UTF_8);
        Adler32 adler = new Adler32();
        adler.update(bytes, 0, bytes.length);
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, bytes.length);
        // Joins the Adler-32 and CRC-32 values as hex without padding.
        return Long.toHexString(adler.getValue()) + Long.toHexString(crc.getValue());
    }
}
