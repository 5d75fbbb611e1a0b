/*
 * The engine's view of this user. It holds the user id, the attributes for each EventKind, and the
 * variants enrolled at the last processing. record, receive, restore and store pass metadata to
 * the ConfigStore, together with a fresh evaluation context and the experiment store's snapshot.
 * The ConfigStore then calls back into onProcessed, which compares the new enrollment with the
 * old, notifies the enrollment listeners and updates the metadata state flags. markRun fires the
 * run listeners, and the track methods queue events, notify sinks and update metrics.
 * setConfigStore must be called before any method that reads configStore; setUserId is the only
 * one that checks for null.
 */
package com.apptimize;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The state of this user as the engine sees it: user ids and attributes, the values and variants
 * that the processed metadata assigns, the events tracked, and the listeners told of changes.
 */
public class DataStore {
    private final LifecycleController manager;
    private final ExperimentStore experimentStore;
    /**
     * Set after construction by setConfigStore; every method except setUserId dereferences it
     * without a null check.
     */
    private ConfigStore configStore;
    /**
     * onProcessed reports enrollment changes through this adapter, which is built around this
     * store.
     */
    private final EnrollmentListener enrollmentListener = new EnrollmentListenerAdapter(this);
    /**
     * The constructor fills in one map for every EventKind, so attributes.get(kind) is never null.
     */
    private final Map<EventKind, Map<String, Object>> attributes = new EnumMap<>(EventKind.class);
    /**
     * Keys already passed to markRun; a key's first add is what listeners receive as firstRun.
     */
    private final Set<String> accessed = new HashSet<>();
    /**
     * Variant id to record, as found at the last onProcessed. The next processing is compared
     * against it.
     */
    private final Map<Long, ReportRecord> enrolled = new HashMap<>();
    private final EnumSet<Apptimize.ApptimizeMetadataStateFlags> metadataState = EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class);
    private String userId;
    // The SDK settings in use: the defaults until the server's arrive.
    private volatile SdkSettings settings = SdkSettings.defaults;

    private final List<Apptimize.OnExperimentRunListener> experimentRunListeners = new CopyOnWriteArrayList<>();
    private final List<Apptimize.OnTestRunListener> testRunListeners = new CopyOnWriteArrayList<>();
    private final List<Apptimize.OnTestEnrollmentChangedListener> enrollmentListeners = new CopyOnWriteArrayList<>();
    private final List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<>();
    private final List<Apptimize.MetadataStateChangedListener> metadataListeners = new CopyOnWriteArrayList<>();
    private final List<EventSink> eventSinks = new CopyOnWriteArrayList<>();

    public DataStore(Context context, LifecycleController manager, ExperimentStore experimentStore) {
        this.manager = manager;
        this.experimentStore = experimentStore;
        // May be null; getPrimaryIdentifier then falls back to the install id.
        this.userId = UserIdStore.load(context);
        for (EventKind kind : EventKind.values()) {
            this.attributes.put(kind, new HashMap<String, Object>());
        }
    }

    /**
     * Joins the store of processed metadata whose results this state reads.
     */
    public void setConfigStore(ConfigStore configStore) {
        this.configStore = configStore;
        // The config store is given the same identity that this state will use for processing.
        configStore.setUserId(getPrimaryIdentifier());
    }

    // Metadata and the values it assigns

    /**
     * Processes metadata for this user; called when metadata is loaded or restored.
     */
    public void record(Event event, String userId, String userName, boolean force) {
        // A null or empty user id falls back to the primary identifier.
        String user = userId == null || userId.isEmpty() ? getPrimaryIdentifier() : userId;
        this.configStore.sendSnapshot(event, user, userName, force, previousResults(), new HashSet<Long>(), false, evaluationContext(), processedCallback());
    }

    /**
     * Hands on metadata from the server: processed for this user unless metadata loaded here is in use.
     */
    public void receive(Event event) {
        this.configStore.sendEvent(event, getPrimaryIdentifier(), null, previousResults(), new HashSet<Long>(), false, evaluationContext(), processedCallback());
    }

    /**
     * Processes for this user the metadata kept from the last launch; called at setup.
     */
    public void restore() {
        this.configStore.refreshSnapshot(previousResults(), new HashSet<Long>(), false, evaluationContext(), new Callback() {
            @Override
            public void run() {
                // with no metadata kept, nothing was processed
                if (currentEvent() != null) {
                    onProcessed();
                }
            }
        });
    }

    private StoreSnapshot previousResults() {
        StoreSnapshot snapshot = this.experimentStore.getSnapshot();
        // Built fresh from the experiment store's current snapshot items on every processing call.
        return new StoreSnapshot(snapshot.itemsById(), snapshot.items(), -1L);
    }

    private Callback processedCallback() {
        return new Callback() {
            @Override
            public void run() {
                onProcessed();
            }
        };
    }

    /**
     * Applies metadata handed in by the dashboard in place of the server's.
     */
    public void store(Event event) {
        // Forced processing for the current primary identifier.
        record(event, getPrimaryIdentifier(), null, true);
    }

    /**
     * Drops metadata handed in by the dashboard and goes back to the server's.
     */
    public void clear() {
        this.configStore.revertToRemote();
    }

    public SessionInfo getSnapshot() {
        return this.configStore.getSnapshot();
    }

    public ServerValue getEntry(String key) {
        return values().get(key);
    }

    public Map<String, ServerValue> getEntries(StoreScope scope) {
        return values();
    }

    private Map<String, ServerValue> values() {
        LocalState state = this.configStore.getState();
        // Before any state exists, lookups get an empty map, and getEntry returns null.
        if (state == null) {
            return Collections.<String, ServerValue>emptyMap();
        }
        return state.getValues();
    }

    /**
     * Marks a variable or a code-block test as used: the variants that set it are run.
     */
    public void markAccessed(String key) {
        markRun(key, false);
    }

    /**
     * A visual change of this name was applied: the variants whose change sets hold it are run.
     */
    void markApplied(String name) {
        markRun(name, true);
    }

    private void markRun(String key, boolean applied) {
        boolean firstRun;
        synchronized (this) {
            // Only the set update is done under the lock; listeners run outside it.
            firstRun = this.accessed.add(key);
        }
        for (ReportRecord record : enrolledRecords()) {
            for (Config change : record.getValues()) {
                // For an applied visual change, a record matches through a ListValue whose change
                // set holds a change with this name. Otherwise it matches through a ServerValue
                // whose name equals the key. Example: markAccessed("color") matches a ServerValue
                // named "color".
                if (applied ? change instanceof ListValue && holds(((ListValue) change).getItem(), key)
                        : change instanceof ServerValue && key.equals(((ServerValue) change).getName())) {
                    this.experimentStore.completeItem(record.getId());
                    ApptimizeTestInfo info = new ApptimizeTestInfo(record);
                    for (Apptimize.OnExperimentRunListener listener : this.experimentRunListeners) {
                        listener.onExperimentRun(info.getTestName(), info.getVariantName(), firstRun);
                    }
                    for (Apptimize.OnTestRunListener listener : this.testRunListeners) {
                        listener.onTestRun(info);
                    }
                }
            }
        }
    }

    /**
     * A linear scan of the item's change names; name must not be null.
     */
    private static boolean holds(DataItem item, String name) {
        for (ChangeEntry entry : item.changes) {
            if (name.equals(entry.getName())) {
                return true;
            }
        }
        return false;
    }

    private Event currentEvent() {
        SessionInfo session = this.configStore.getSnapshot();
        // Returns null when there is no snapshot or when its update is not an Event.
        if (session == null || !(session.getUpdate() instanceof Event)) {
            return null;
        }
        return (Event) session.getUpdate();
    }

    private List<ReportRecord> enrolledRecords() {
        List<ReportRecord> records = new ArrayList<>();
        Event event = currentEvent();
        if (event == null) {
            return records;
        }
        // Each enabled key is searched for in the current event; keys with no matching record are
        // skipped, and with no event the list is empty.
        for (Long variantId : this.configStore.getEnabledKeys()) {
            AtomicReference<ReportRecord> found = new AtomicReference<>();
            event.accept(new VariantIdFilter(event, variantId, found));
            if (found.get() != null) {
                records.add(found.get());
            }
        }
        return records;
    }

    // Called once metadata has been processed for this user.
    void onProcessed() {
        // The current set is built before taking the lock, so the lock is held only for the swap.
        Map<Long, ReportRecord> current = new HashMap<>();
        for (ReportRecord record : enrolledRecords()) {
            current.put(record.getVariantId(), record);
        }
        Map<Long, ReportRecord> previous;
        synchronized (this) {
            previous = new HashMap<>(this.enrolled);
            this.enrolled.clear();
            this.enrolled.putAll(current);
        }
        // Unenrollments are reported before enrollments. Example: previous {10, 11} and current
        // {11, 12} report 10 as unenrolled and 12 as enrolled, and say nothing about 11.
        for (Map.Entry<Long, ReportRecord> entry : previous.entrySet()) {
            if (!current.containsKey(entry.getKey())) {
                this.enrollmentListener.onUnenrolled(entry.getValue(), unenrollmentReason(entry.getValue(), current));
            }
        }
        for (Map.Entry<Long, ReportRecord> entry : current.entrySet()) {
            if (!previous.containsKey(entry.getKey())) {
                this.enrollmentListener.onEnrolled(entry.getValue());
            }
        }
        // After each processing the flags become AVAILABLE plus UP_TO_DATE; setMetadataState
        // notifies only if they changed.
        setMetadataState(EnumSet.of(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE, Apptimize.ApptimizeMetadataStateFlags.UP_TO_DATE));
        for (Apptimize.OnExperimentsProcessedListener listener : this.processedListeners) {
            listener.onExperimentsProcessed();
        }
    }

    private static Apptimize.UnenrollmentReason unenrollmentReason(ReportRecord left, Map<Long, ReportRecord> current) {
        for (ReportRecord record : current.values()) {
            // Another variant of the same test in the current set gives VARIANT_CHANGED; no
            // variant of the test gives EXPERIMENT_STOPPED.
            if (record.getTestId() == left.getTestId()) {
                return Apptimize.UnenrollmentReason.VARIANT_CHANGED;
            }
        }
        return Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED;
    }

    void onEnrolled(ReportRecord report) {
        ApptimizeTestInfo info = new ApptimizeTestInfo(report);
        for (Apptimize.OnTestEnrollmentChangedListener listener : this.enrollmentListeners) {
            listener.onEnrolledInTestVariant(info);
        }
    }

    void onUnenrolled(ReportRecord report, Apptimize.UnenrollmentReason reason) {
        ApptimizeTestInfo info = new ApptimizeTestInfo(report);
        for (Apptimize.OnTestEnrollmentChangedListener listener : this.enrollmentListeners) {
            listener.onUnenrolledInTestVariant(info, reason);
        }
    }

    private void setMetadataState(EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags) {
        synchronized (this) {
            // Unchanged flags return early, so listeners hear nothing.
            if (this.metadataState.equals(flags)) {
                return;
            }
            this.metadataState.clear();
            this.metadataState.addAll(flags);
        }
        for (Apptimize.MetadataStateChangedListener listener : this.metadataListeners) {
            // Listeners run outside the lock and each receives its own copy of the flags.
            listener.onMetadataStateChanged(getMetadataStateFlags());
        }
    }

    public synchronized EnumSet<Apptimize.ApptimizeMetadataStateFlags> getMetadataStateFlags() {
        return EnumSet.copyOf(this.metadataState);
    }

    // Experiment info

    public Map<String, ApptimizeTestInfo> getTestInfo() {
        Map<String, ApptimizeTestInfo> info = new HashMap<>();
        for (ReportRecord record : enrolledRecords()) {
            // Instant updates and winners are excluded here and appear only in
            // getInstantUpdateOrWinnerInfo. Both maps are keyed by name, so a later record
            // overwrites an earlier one with the same name.
            if (!record.isInstantUpdateOrWinner()) {
                info.put(record.getName(), new ApptimizeTestInfo(record));
            }
        }
        return info;
    }

    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateOrWinnerInfo() {
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> info = new HashMap<>();
        for (ReportRecord record : enrolledRecords()) {
            if (record.isInstantUpdateOrWinner()) {
                info.put(record.getName(), new ApptimizeInstantUpdateOrWinnerInfo(record));
            }
        }
        return info;
    }

    public Map<Long, Map<String, Object>> getRecordsById() {
        Map<Long, Map<String, Object>> records = new HashMap<>();
        for (ReportRecord record : enrolledRecords()) {
            // Keyed by record id rather than by name or variant id.
            records.put(record.getId(), new ApptimizeTestInfo(record).toMap());
        }
        return records;
    }

    // Events

    public void trackEvent(String eventName) {
        // A plain event counts as a value of 1.0.
        trackEvent(eventName, 1.0);
    }

    public void trackEvent(String eventName, double value) {
        queue(new TrackedEvent(eventName, value, false, null));
        notifySinks(eventName, EventData.ALWAYS_INCLUDED, new HashMap<String, Object>());
        this.experimentStore.addMetric(eventName, value);
    }

    public void trackValue(String eventName, double value) {
        // Queued with the true flag, and the metric is updated as a delta rather than through
        // addMetric.
        queue(new TrackedEvent(eventName, value, true, null));
        notifySinks(eventName, EventData.ALWAYS_INCLUDED, new HashMap<String, Object>());
        this.experimentStore.addMetricDelta(eventName, value);
    }

    public void trackEvent(String eventName, EventData eventData, Map<String, Object> attributes) {
        // An event type missing from the current settings is dropped entirely: nothing is queued,
        // no sink hears of it and no metric changes.
        if (!this.settings.getEventTypes().contains(eventData)) {
            return;
        }
        queue(new TrackedEvent(eventName, 1.0, false, attributes));
        notifySinks(eventName, eventData, attributes);
        this.experimentStore.addMetric(eventName, 1.0);
    }

    // The event waits in the event store's queue, on the store thread, until the queue is flushed.
    private void queue(final TrackedEvent event) {
        // The add runs on the controller's executor, and configStore is read when the task runs.
        this.manager.getController().execute(new Runnable() {
            @Override
            public void run() {
                configStore.eventQueue.add(event);
            }
        });
    }

    SdkSettings getSettings() {
        return this.settings;
    }

    void setSettings(SdkSettings settings) {
        this.settings = settings;
    }

    void notifyTime(long applied) {
        for (EventSink sink : this.eventSinks) {
            sink.onEventTime(applied);
        }
    }

    private void notifySinks(String eventName, EventData eventData, Map<String, Object> attributes) {
        for (EventSink sink : this.eventSinks) {
            sink.onEvent(eventName, eventData, attributes);
        }
    }

    // Identity and attributes

    public void setUserId(String userId) {
        synchronized (this) {
            // With no config store yet, the id is only stored; setConfigStore later passes it on
            // through getPrimaryIdentifier.
            this.userId = userId;
        }
        if (this.configStore == null) {
            return;
        }
        this.configStore.setUserId(getPrimaryIdentifier());
        Event event = currentEvent();
        if (event != null) {
            // Current metadata, if any, is processed again with force for the new identity.
            record(event, getPrimaryIdentifier(), null, true);
        }
    }

    public synchronized String getUserId() {
        return this.userId;
    }

    public String getAnonymousUserId() {
        return this.manager.getStore().getInstallId();
    }

    public synchronized String getPrimaryIdentifier() {
        return this.userId != null ? this.userId : getAnonymousUserId();
    }

    public String getSecondaryIdentifier() {
        return getAnonymousUserId();
    }

    public synchronized void setAttributes(Map<String, Object> map) {
        // Only entries the filter accepts are merged into DEFAULT; existing keys that are not in
        // the map stay.
        EntryFilter filter = new UnqualifiedKeyFilter();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (filter.accept(entry)) {
                this.attributes.get(EventKind.DEFAULT).put(entry.getKey(), entry.getValue());
            }
        }
    }

    public synchronized void setAttribute(EventKind kind, String key, Object value) {
        // A null value removes the key instead of storing null.
        if (value == null) {
            this.attributes.get(kind).remove(key);
        } else {
            this.attributes.get(kind).put(key, value);
        }
    }

    public synchronized void setAttributes(EventKind kind, Map<String, Object> map) {
        // Replaces the whole map for this kind instead of merging into it.
        Map<String, Object> values = this.attributes.get(kind);
        values.clear();
        values.putAll(map);
    }

    public synchronized void clearAttributes(EventKind kind) {
        this.attributes.get(kind).clear();
    }

    public synchronized Map<String, Object> getAttributes(EventKind kind) {
        // Returns a copy, so callers cannot change the stored attributes.
        return new HashMap<>(this.attributes.get(kind));
    }

    public synchronized Object getAttribute(EventKind kind, String key) {
        return this.attributes.get(kind).get(key);
    }

    /**
     * All attributes, each key qualified by its kind, as conditions read them.
     */
    public synchronized Map<String, Object> getAttributes() {
        Map<String, Object> all = new HashMap<>();
        for (Map.Entry<EventKind, Map<String, Object>> kind : this.attributes.entrySet()) {
            for (Map.Entry<String, Object> entry : kind.getValue().entrySet()) {
                // All kinds are merged into one map under each kind's qualified key.
                all.put(kind.getKey().getQualifiedKey(entry.getKey()), entry.getValue());
            }
        }
        return all;
    }

    public Map<String, Object> getIdentities() {
        return getAttributes(EventKind.ID);
    }

    public Map<String, Object> getProperties() {
        return getAttributes(EventKind.CUSTOM);
    }

    private EvaluationContext evaluationContext() {
        // Built fresh for each processing call from the current ids, attributes, snapshot and
        // settings.
        return new EvaluationContext(getPrimaryIdentifier(), getSecondaryIdentifier(), getAttributes(), getIdentities(), getSnapshot(), getProperties(), this.settings, -1);
    }

    // Listeners

    public void addListener(Apptimize.OnExperimentRunListener listener) {
        // The listener lists are copy-on-write, so an add or remove during a notification does not
        // affect the iteration in progress.
        this.experimentRunListeners.add(listener);
    }

    public void addListener(Apptimize.OnTestRunListener listener) {
        this.testRunListeners.add(listener);
    }

    public void addListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        this.enrollmentListeners.add(listener);
    }

    public void addListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.processedListeners.add(listener);
    }

    public void removeListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.processedListeners.remove(listener);
    }

    public void addListener(Apptimize.MetadataStateChangedListener listener) {
        this.metadataListeners.add(listener);
    }

    public void removeListener(Apptimize.MetadataStateChangedListener listener) {
        this.metadataListeners.remove(listener);
    }

    public void addListener(EventSink sink) {
        this.eventSinks.add(sink);
    }
}
