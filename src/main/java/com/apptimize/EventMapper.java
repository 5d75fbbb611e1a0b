/*
 * Turns event sources into lists of Config values, wraps them in report records and event items,
 * and files the results into caller-supplied maps. putTimestamp and putWrapper go through
 * buildItem, which calls buildRecord, which calls toWrappers; collectByKey calls toWrappers
 * directly for each matching snapshot entry. A null from toWrappers means the source has no value,
 * and every caller treats it as "skip this entry". The only shared state is the static string
 * table, filled once when the class loads.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventMapper {
    private static final String[] strings = {
        decode(""), decode("")
    };

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Keys the item by its source's timestamp, so a later entry with the same timestamp replaces
     * the earlier one; when buildItem returns null the map is left unchanged.
     */
    public static void putTimestamp(EventRecord entry, Map<Long, EventItem> targetMap) {
        long timestamp = entry.source.getTimestamp();
        final EventItem eventItem = buildItem(entry);
        if (eventItem != null) {
            targetMap.put(timestamp, eventItem);
        }
    }

    /**
     * Reads only the first Config of the built record, so a list source with several items
     * contributes just its first. The value and its time are stored under the same name, which
     * keeps targetMap and updateMap in step.
     */
    public static void putWrapper(EventRecord entry, Map<String, ServerValue> targetMap, Map<String, Long> updateMap) {
        final Long time = entry.source.getTimestamp();
        EventItem item = EventMapper.buildItem(entry);

        // An empty value list comes from a ListSource with no items; returning here keeps get(0)
        // from failing.
        if (item == null || item.record.getValues().isEmpty()) {
            return;
        }

        Config value = item.record.getValues().get(0);
        if (value instanceof ServerValue) {
            ServerValue wrapper = (ServerValue) value;
            targetMap.put(wrapper.getName(), wrapper);
            updateMap.put(wrapper.getName(), time);
        }
    }

    /**
     * Returns null exactly when buildRecord does, that is, when toWrappers gives null for a source
     * without a value.
     */
    public static EventItem buildItem(EventRecord record) {
        ReportRecord report = buildRecord(record.source, record.key);

        if (report == null) {
            return null;
        }

        return new EventItem(report, record.data);
    }

    private static ReportRecord buildRecord(EventSource source, String key) {
        long timestamp = source.getTimestamp();
        // The timestamp is appended to the second table string; for a timestamp of 1500 the name
        // ends in "1500".
        String methodName = strings[1] + String.valueOf(timestamp);

        List<Config> wrappers = toWrappers(source, key);
        if (wrappers == null) {
            return null;
        }

        return new ReportRecord(Priority.DEFAULT, Category.DEFAULT, timestamp, null, key, null, methodName, wrappers, null, 1, 1);
    }

    /**
     * Dispatches on the concrete source type. Scalar sources yield a one-element immutable list.
     * Optional-string, integer and double sources return null when their value is null. ListSource
     * yields a mutable list with one ListValue per data item, taken across all groups in order,
     * and that list may be empty. Any other source type throws IllegalArgumentException.
     */
    public static List<Config> toWrappers(EventSource source, String key) {
        if (source instanceof StringSource) {
            StringSource s = (StringSource) source;
            return Collections.singletonList(new StringValue(key, s.getValue(), false, Priority.DEFAULT, Category.DEFAULT));
        } else if (source instanceof OptionalStringSource) {
            String s = ((OptionalStringSource) source).getValue();
            if (s == null) {
                return null;
            }
            return Collections.singletonList(new StringValue(key, s, false, Priority.DEFAULT, Category.DEFAULT));
        } else if (source instanceof IntegerSource) {
            Integer i = ((IntegerSource) source).getValue();
            if (i == null) {
                return null;
            }
            // Numeric values use the constructor that takes a type tag and the boxed value, with
            // null in the slot between them.
            return Collections.singletonList(new StringValue(key, ApptimizeVar.TYPE_INTEGER, null, i, false, Priority.DEFAULT, Category.DEFAULT));
        } else if (source instanceof DoubleSource) {
            Double d = ((DoubleSource) source).getValue();
            if (d == null) {
                return null;
            }
            return Collections.singletonList(new StringValue(key, ApptimizeVar.TYPE_DOUBLE, null, d, false, Priority.DEFAULT, Category.DEFAULT));
        } else if (source instanceof ListSource) {
            ListSource s = (ListSource) source;
            List<Config> wrappers = new ArrayList<Config>();
            for (SourceGroup group : s.getGroups()) {
                for (DataItem item : group.content.items) {
                    wrappers.add(new ListValue(item, Priority.DEFAULT, Category.DEFAULT));
                }
            }
            return wrappers;
        }
        throw new IllegalArgumentException(strings[0]);
    }

    /**
     * Returns an empty map unless the session's update is a ListSnapshot. Entries whose key is not
     * in targetKeys, or whose source is null, are skipped. Results are keyed by the wrapper's own
     * name rather than the entry key, so duplicate names keep the last one seen.
     */
    public static Map<String, ServerValue> collectByKey(final SessionInfo values, Set<String> targetKeys) {
        Map<String, ServerValue> keyed = new HashMap<String, ServerValue>();
        if (values.getUpdate() instanceof ListSnapshot) {
            for (SnapshotEntry entry : ((ListSnapshot) values.getUpdate()).getEntries()) {
                if (!targetKeys.contains(entry.getKey())) {
                    continue;
                }

                EventSource source = entry.getSource();
                if (source != null) {
                    List<Config> wrappers = toWrappers(source, entry.getKey());
                    // A null or empty list leaves event as null, and the check below then skips
                    // the entry.
                    Config event = wrappers == null || wrappers.isEmpty() ? null : wrappers.get(0);
                    if (event == null || !(event instanceof ServerValue)) {
                        continue;
                    }

                    ServerValue wrapper = (ServerValue) event;
                    keyed.put(wrapper.getName(), wrapper);
                }
            }
        }

        return keyed;
    }
}
