/*
 * Holds a versioned snapshot of event items and keeps it in step with a StoreSynchronizer, an
 * operation reporter and an operation sender. The constructor registers update, reset and merge
 * handlers on the synchronizer's channels and binds methods of this class, found by reflection, to
 * named operations. It then starts the synchronizer. Mutations run under the instance monitor,
 * replace the snapshot with a higher version and report the new checksum. updateSnapshot called
 * off the provider's thread goes through applyRemoteSnapshot and the sender instead of changing
 * the snapshot directly. close stops the synchronizer and makes applySnapshot, completeItem and
 * the metric methods do nothing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ExperimentStore implements SyncedStore {
    private LifecycleController provider;

    static final String TAG = ExperimentStore.class.getSimpleName();

    /**
     * Decoded once, keeping position, so each method's index selects its own log message or
     * operation name.
     */
    private static final String[] STRINGS = new String[21];

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    private final StoreSynchronizer handler;

    private OperationSender sender;

    private OperationReporter reporter;

    /**
     * Volatile and set inside close; the mutators test it before touching the snapshot.
     */
    private volatile boolean closed = false;

    /**
     * Swapped for a new object on each version change, though completeItem and the metric methods
     * also change the items inside it in place before bumping.
     */
    StoreSnapshot snapshot = new StoreSnapshot();

    /**
     * Highest version accepted by applySnapshot; starting at -1 means a first incoming version of
     * 0 or more is accepted, since 0 > -1.
     */
    long lastVersion = -1L;

    public ExperimentStore(DataSource source, LifecycleController lifecycle) {
        try {
            this.provider = lifecycle;
            this.handler = new StoreSynchronizer(this, source, lifecycle);
            // The update and merge handlers both listen on MAIN_CHANNEL, while the reset handler
            // is alone on CONTROL_CHANNEL.
            this.handler.register(StoreSynchronizer.MAIN_CHANNEL, new StoreUpdateHandler(this, lifecycle));
            this.handler.register(StoreSynchronizer.CONTROL_CHANNEL, new StoreResetHandler(this));
            this.handler.register(StoreSynchronizer.MAIN_CHANNEL, new StoreMergeHandler(this, lifecycle));

            // Operations are bound to methods of this class looked up by reflection.
            try {
                // Each add pairs an operation name with a declared method identified by its
                // parameter types: one taking a long and two taking a String and a double. The
                // sender gets one taking a Map; a failed lookup is logged and construction
                // continues.
                this.reporter = (new ReporterBuilder(this)).add(STRINGS[11], ExperimentStore.class.getDeclaredMethod("", Long.TYPE)).add(STRINGS[15], ExperimentStore.class.getDeclaredMethod("", String.class, Double.TYPE)).add(STRINGS[12], ExperimentStore.class.getDeclaredMethod("", String.class, Double.TYPE)).build(lifecycle.thread());
                this.sender = (new SenderBuilder(this)).add(STRINGS[13], ExperimentStore.class.getDeclaredMethod("", Map.class)).build(lifecycle.thread());
            } catch (NoSuchMethodException e) {
                Logger.error(TAG, STRINGS[14], e);
            }

            // Started only after every handler is registered, so no channel runs without its
            // handlers.
            this.start();
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Decodes a string constant.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int position = 0;
        while (position < chars.length) {
            int mask;
            switch (position % 5) {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 42;
                    break;
                default:
                    mask = 83;
                    break;
            }
            chars[position] = (char) (chars[position] ^ mask);
            position++;
        }
        return new String(chars).intern();
    }

    /**
     * Serialises the snapshot to JSON, then to a map, and hashes it. A JSON failure is logged,
     * reported as STORE_ERROR and returns 0, so callers always get a number.
     */
    @Override
    public long checksum() {
        try {
            return HashUtil.checksum(Json.toMap(this.snapshot.toJson()));
        } catch (JSONException e) {
            Logger.trace(TAG, STRINGS[17], e);
            this.provider.errorReporter().report(Events.STORE_ERROR, e);
            return 0L;
        }
    }

    @Override
    public void start() {
        try {
            this.handler.start();
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void sync() {
        try {
            // verify checks that the caller is on the provider's thread before the synchronizer is
            // flushed; publish applies the same check.
            this.provider.thread().verify();
            this.handler.flush();
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void publish() {
        try {
            this.provider.thread().verify();
            this.reporter.publish(this.checksum());
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    public synchronized void close() {
        try {
            // Set before stopping the handler, under the same monitor the mutators hold, so no
            // mutation can interleave with shutdown.
            this.closed = true;
            this.handler.stop();
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    protected synchronized StoreSnapshot getSnapshot() {
        try {
            return this.snapshot;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    protected synchronized long getLastVersion() {
        try {
            return this.lastVersion;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * A negative version throws, while an older or equal version is only logged. A newer one is
     * recorded, and every local item whose id appears among the incoming items is dropped from
     * both the map and the list. The incoming items themselves are not added here. The checksum is
     * reported after any newer version. Example: lastVersion 5, incoming version 7 with ids {1,2},
     * local items [1,3]: the list becomes [3], and the local version v becomes v+1 when v differs
     * from 7.
     */
    protected synchronized void applySnapshot(StoreSnapshot incoming) {
        // A non-zero FlowFlags.value makes both loops below stop after their first item and keeps
        // the removed item in the list.
        int flag = FlowFlags.value;
        try {
            if (!this.closed) {
                this.provider.thread().verify();
                if (incoming.version() < 0L) {
                    throw new IllegalStateException(STRINGS[1]);
                } else if (incoming.version() < this.lastVersion) {
                    Logger.notice(TAG, STRINGS[0]);
                } else if (incoming.version() == this.lastVersion) {
                    Logger.debug(TAG, STRINGS[2]);
                } else {
                    this.lastVersion = incoming.version();
                    Set<Object> incomingIds = new HashSet<>();
                    for (EventItem item : incoming.items()) {
                        incomingIds.add(item.info.id());
                        if (flag != 0) {
                            break;
                        }
                    }

                    boolean isRemoved = false;
                    List<EventItem> newEventsList = new ArrayList<>();
                    Map<Long, EventItem> newById = new HashMap<>(this.snapshot.itemsById());
                    for (EventItem item : this.snapshot.items()) {
                        if (incomingIds.contains(item.info.id())) {
                            isRemoved = true;
                            newById.remove(item.info.id());
                            if (flag != 0) {
                                newEventsList.add(item);
                            }
                        } else {
                            newEventsList.add(item);
                        }
                        if (flag != 0) {
                            break;
                        }
                    }

                    if (isRemoved) {
                        // When the local version equals the incoming one, the snapshot is rebuilt
                        // only if the list changed, and the version rises only if the new list is
                        // non-empty. Example: local 7 with [1,3] becoming [3] gives 8, while
                        // becoming [] stays at 7.
                        boolean sameVersion = this.snapshot.version() == incoming.version();
                        if (!sameVersion) {
                            this.snapshot = new StoreSnapshot(newById, newEventsList, this.snapshot.version() + 1L);
                            sameVersion = flag != 0;
                        }

                        if (sameVersion && !newEventsList.equals(this.snapshot.items())) {
                            long newVersion = this.snapshot.version();
                            if (!newEventsList.isEmpty()) {
                                ++newVersion;
                            }

                            this.snapshot = new StoreSnapshot(newById, newEventsList, newVersion);
                        }
                    }

                    this.reporter.update(this.checksum());
                }
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * An id absent from the map changes nothing. Otherwise the item is marked complete, the
     * version is bumped, and the operation is recorded with the new checksum and the id.
     */
    protected synchronized void completeItem(long itemId) {
        try {
            QaTraceLog.log(STRINGS[10], Long.valueOf(itemId));
            if (!this.closed) {
                EventItem item = this.snapshot.itemsById().get(itemId);
                QaTraceLog.logTraced(STRINGS[9], item);
                if (item != null) {
                    item.complete();
                    this.bumpVersion();
                    this.reporter.record(STRINGS[8], this.checksum(), Long.valueOf(itemId));
                }
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Adds the value to the metrics of each item in the map, then bumps the version and records
     * the operation even when the map is empty.
     */
    protected synchronized void addMetric(String name, double value) {
        try {
            if (!this.closed) {
                for (EventItem item : this.snapshot.itemsById().values()) {
                    Logger.trace(TAG, STRINGS[7] + item.info.name() + STRINGS[6]);
                    item.metrics.add(name, value);
                    if (FlowFlags.value != 0) {
                        break;
                    }
                }

                this.bumpVersion();
                this.reporter.record(STRINGS[5], this.checksum(), name, Double.valueOf(value));
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Same flow as addMetric, but calls metrics.update instead of metrics.add.
     */
    protected synchronized void addMetricDelta(String name, double value) {
        try {
            if (!this.closed) {
                for (EventItem item : this.snapshot.itemsById().values()) {
                    Logger.trace(TAG, STRINGS[18] + item.info.name() + STRINGS[19]);
                    item.metrics.update(name, value);
                    if (FlowFlags.value != 0) {
                        break;
                    }
                }

                this.bumpVersion();
                this.reporter.record(STRINGS[20], this.checksum(), name, Double.valueOf(value));
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Keeps the same map and list and only raises the version by one, so the checksum and version
     * change together with in-place item edits.
     */
    private synchronized void bumpVersion() {
        try {
            this.snapshot = new StoreSnapshot(this.snapshot.itemsById(), this.snapshot.items(), this.snapshot.version() + 1L);
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * A null argument falls back to the current map or list. On the provider's thread the snapshot
     * is replaced at version+1 and flushed. On any other thread the data is packed into a snapshot
     * with version -1 and handed, as a map, to applyRemoteSnapshot.
     */
    protected synchronized void updateSnapshot(Map<Long, EventItem> kept, List<EventItem> sorted) {
        try {
            if (kept == null) {
                kept = this.snapshot.itemsById();
            }

            if (sorted == null) {
                sorted = this.snapshot.items();
            }

            if (!this.provider.thread().isCurrent()) {
                try {
                    StoreSnapshot snapshot = new StoreSnapshot(kept, sorted, -1L);
                    this.applyRemoteSnapshot(Json.toMap(snapshot.toJson()));
                } catch (JSONException e) {
                    Logger.debug(TAG, STRINGS[16]);
                    this.provider.errorReporter().report(Events.STORE_ERROR, e);
                }
            } else {
                long incrementedVersion = this.snapshot.version() + 1L;
                this.snapshot = new StoreSnapshot(kept, sorted, incrementedVersion);
                if (this.provider.thread().isCurrent()) {
                    this.handler.flush();
                }
            }

        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * On the provider's thread the map is parsed back into a snapshot and passed to
     * updateSnapshot; the monitor is reentrant, so re-entering is allowed. On a JSON failure the
     * error is reported, and it returns while FlowFlags.value is 0. Otherwise, and always off the
     * provider's thread, the map goes to the sender under operation STRINGS[3].
     */
    private synchronized void applyRemoteSnapshot(Map<Object, Object> storeMap) {
        if (this.provider.thread().isCurrent()) {
            try {
                StoreSnapshot snapshot = StoreSnapshot.fromJson(Json.toJson(storeMap), this.provider);
                this.updateSnapshot(snapshot.itemsById(), snapshot.items());
                return;
            } catch (JSONException e) {
                Logger.debug(TAG, STRINGS[4]);
                this.provider.errorReporter().report(Events.STORE_ERROR, e);
                if (FlowFlags.value == 0) {
                    return;
                }
            }
        }

        this.sender.send(STRINGS[3], storeMap);
    }
}
