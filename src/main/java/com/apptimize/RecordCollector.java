/*
 * Gathers, during a visitor walk, the report records and config values that apply to the current
 * test and bucket, writing them into maps and a list the caller supplies. Visits depend on
 * currentTest and currentBucket, which are set from outside before children are visited. Report
 * records are merged with the prior records map into updatedRecords and updatedIds. A ServerValue
 * config fills the name-to-value and name-to-record-id maps, and ListValue items are appended to
 * collected.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RecordCollector extends DefaultVisitor {

    /**
     * Previously known items by record id; they are only read, to merge with incoming records.
     */
    private final Map<Long, EventItem> records;
    /**
     * Output: the new or merged item for each visited record id, with each id also added to
     * updatedIds.
     */
    private final Map<Long, EventItem> updatedRecords;
    private final Set<Long> updatedIds;
    /**
     * Output keyed by value name: the ServerValue here and the id of its record in idsByName. A
     * later value with the same name replaces both entries.
     */
    private final Map<String, ServerValue> valuesByName;
    private final Map<String, Long> idsByName;
    private final List<DataItem> collected;
    private final LifecycleController manager;

    /**
     * visitConfig collects only while this holds a record, which becomes the source id for each
     * value stored.
     */
    RecordHolder currentTest;
    /**
     * Its Boolean decides whether the current bucket applies; visitReportRecord and visitConfig
     * unbox it, so it must hold a non-null value during visits.
     */
    FlagHolder currentBucket;

    public RecordCollector(Map<Long, EventItem> records, Map<Long, EventItem> updatedRecords, Set<Long> updatedIds, Map<String, ServerValue> valuesByName, Map<String, Long> idsByName, List<DataItem> collected, LifecycleController manager) {
        this.records = records;
        this.updatedRecords = updatedRecords;
        this.updatedIds = updatedIds;
        this.valuesByName = valuesByName;
        this.idsByName = idsByName;
        this.collected = collected;
        this.manager = manager;
    }

    /**
     * Collects only the values and their records' ids: not the records, nor the visual change sets,
     * which apply only in the variants that the user is in.
     */
    public RecordCollector(Map<String, ServerValue> valuesByName, Map<String, Long> idsByName, List<DataItem> collected, LifecycleController manager) {
        // records stays empty here, so storeRecord builds every item from the incoming record
        // alone.
        this(new HashMap<Long, EventItem>(), new HashMap<Long, EventItem>(), new HashSet<Long>(), valuesByName, idsByName, new ArrayList<DataItem>(), manager);
    }

    /**
     * An id already in records is merged with the incoming record, but a fresh item is built when
     * FlowFlags.state is nonzero; an unknown id gets a fresh item. The result goes to
     * updatedRecords and never back into records.
     */
    private void storeRecord(ReportRecord record) {
        EventItem item = this.records.get(Long.valueOf(record.getId()));
        if (item != null) {
            item = EventItem.merge(record, item);
            if (FlowFlags.state != 0) {
                item = EventItem.from(record);
            }
        } else {
            item = EventItem.from(record);
        }
        this.updatedRecords.put(Long.valueOf(record.getId()), item);
        this.updatedIds.add(Long.valueOf(record.getId()));
    }

    @Override
    public boolean visitReportRecord(ReportRecord record) {
        if (this.currentBucket.get().booleanValue()) {
            storeRecord(record);
        }
        return true;
    }

    /**
     * Collects the setting only when a test record is current and its bucket applies, then defers
     * to the default, which returns true.
     */
    @Override
    public boolean visitConfig(Config setting) {
        if ((this.currentTest.get() != null) && currentBucket.get()) {
            collectEntry(this.currentTest.get(), setting);
        }
        return super.visitConfig(setting);
    }

    /**
     * With FlowFlags.state 0, a ServerValue whose name is already present is logged, reported as
     * DUPLICATE_NAME and still stored; otherwise, a name already in idsByName is only logged. The
     * value and its record id are stored and the method returns, so only ListValues that are not
     * ServerValues reach collected. For example, values named x from records 5 and then 9 leave x
     * mapped to the second value and to id 9.
     */
    private void collectEntry(ReportRecord record, Config setting) {
        int flowState = FlowFlags.state;
        if (setting instanceof ServerValue) {
            ServerValue vset = (ServerValue) setting;
            String name = vset.getName();
            checked: {
                if (this.valuesByName.containsKey(name)) {
                    logged: {
                        if (vset instanceof TestRequest) {
                            Logger.debug(ConfigStore.logTag, STRINGS[3] + Config.describe(name));
                            if (flowState == 0) {
                                break logged;
                            }
                        }
                        Logger.debug(ConfigStore.logTag, STRINGS[1] + Config.describe(name));
                    }
                    this.manager.errorReporter().report(Events.DUPLICATE_NAME);
                    if (flowState == 0) {
                        break checked;
                    }
                }
                if (this.idsByName.containsKey(name)) {
                    if (vset instanceof TestRequest) {
                        Logger.info(ConfigStore.logTag, STRINGS[2] + Config.describe(name) + STRINGS[5]);
                        if (flowState == 0) {
                            break checked;
                        }
                    }
                    Logger.info(ConfigStore.logTag, STRINGS[4] + Config.describe(name) + STRINGS[0]);
                }
            }
            this.valuesByName.put(name, vset);
            this.idsByName.put(name, record.getId());
            if (flowState == 0) {
                return;
            }
        }
        if (setting instanceof ListValue) {
            this.collected.add(((ListValue) setting).getItem());
        }
    }

    /**
     * Log text placed before and after value names in collectEntry, filled by the static block
     * below.
     */
    private static final String[] STRINGS;

    // Decodes the XOR-encoded string table.
    static {
        // XORs the characters with keys that cycle every five positions. The default branch fills
        // slot 0, cases 0 to 3 fill slots 1 to 4, and case 4 fills slot 5 before publishing the
        // table.
        String[] tmp_strings = new String[6];
        int string_id = 0;
        String current_string = "";
        int xor_key_switch = -1;

        decode:
        while (true) {
            int xor_key = xor_key_switch;
            char[] chars = current_string.toCharArray();
            int index = 0;
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 76;
                        break;
                    case 1:
                        key = 33;
                        break;
                    case 2:
                        key = 117;
                        break;
                    case 3:
                        key = 89;
                        break;
                    default:
                        key = 34;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            String processed_string = new String(chars).intern();
            switch (xor_key) {
                case 0:
                    tmp_strings[string_id] = processed_string;
                    string_id = 2;
                    current_string = "";
                    xor_key_switch = 1;
                    break;
                case 1:
                    tmp_strings[string_id] = processed_string;
                    string_id = 3;
                    current_string = "";
                    xor_key_switch = 2;
                    break;
                case 2:
                    tmp_strings[string_id] = processed_string;
                    string_id = 4;
                    current_string = "";
                    xor_key_switch = 3;
                    break;
                case 3:
                    tmp_strings[string_id] = processed_string;
                    string_id = 5;
                    current_string = "";
                    xor_key_switch = 4;
                    break;
                case 4:
                    tmp_strings[string_id] = processed_string;
                    STRINGS = tmp_strings;
                    break decode;
                default:
                    tmp_strings[string_id] = processed_string;
                    string_id = 1;
                    current_string = "";
                    xor_key_switch = 0;
                    break;
            }
        }
    }

}
