/*
 * Keeps the current metadata snapshot and the per-user LocalState derived from it, switching
 * between a holder filled from the remote DataSource and one filled from the local DataSource. New
 * metadata reaches sendEvent or sendSnapshot, which use isNewer to decide whether to reprocess it.
 * Reprocessing loads experiment parts, then processSnapshot walks the Event with visitor pipelines
 * to build values, enabled keys and assignments, which updateState installs and sends over the
 * JSON bridge. Listener notifications are posted to the Dispatch.LISTENERS queue rather than
 * called inline. Most mutating methods synchronize on the instance, so state, activeHolder and
 * failureCount share one lock.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStore implements ImageCallback {

    /**
     * Always points at either remoteHolder or localHolder; isRemoteActive compares references, so
     * assign one of those two instances, never a copy.
     */
    SnapshotHolder activeHolder;
    private final String appId;
    private final String appKey;
    private final AttributeProvider attributeProvider;
    private DataTracker jsonBridge;
    private DataSource dataSource;
    private DeviceInfo deviceInfo;
    private final List<Experiment> experiments;
    /**
     * Sync failures counted by onSyncFailure; reset to zero in onSnapshotLoaded.
     */
    private int failureCount = 0;
    private final DataStore dataStore;
    /**
     * Copy-on-write, so notifiers can iterate on the listener queue while addListener appends.
     */
    List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private final SnapshotHolder localHolder;
    private final LifecycleController lifecycle;
    final SessionTracker sessionTracker;
    // When set, the SDK is off, and metadata is refreshed on foreground only for explicitly enabled activities;
    // nothing sets them, so both stay false.
    boolean disabled;
    boolean explicitOnly;
    // Set by setup: the client that fetches metadata and the queue of the events' store.
    ApiClient apiClient;
    PendingEventQueue eventQueue;
    private int activityCount;
    /**
     * Null until restoreState, updateState or refreshSnapshot assigns it; computeChecksum and
     * getEnabledKeys fall back to empty sets while it is null.
     */
    private LocalState state;
    private final SnapshotHolder remoteHolder;
    private String userId;

    /**
     * A null map takes the failure path and switches back to the remote holder; otherwise the map
     * is parsed, and a parse error is logged and reported with nothing applied.
     */
    public void onServerResponse(Map<Object, Object> values) {
        if (values == null) {
            revertToRemote();
            return;
        }
        Event event = null;
        try {
            event = Event.fromJson(Json.toJson(values), this.lifecycle);
        } catch (JSONException e) {
            Logger.error(logTag, strings[9], e);
            this.lifecycle.errorReporter().report(Events.PARSE_FAILURE, e);
        }
        if (event != null) {
            onSnapshotLoaded(event);
        }
    }

    /**
     * Makes the local holder active, refreshes and persists it under the lock, then records the
     * event and sends it over the bridge outside the lock.
     */
    public void onSnapshotLoaded(Event event) {
        synchronized (this) {
            this.failureCount = 0;
            Logger.info(logTag, strings[1]);
            this.activeHolder = this.localHolder;
            this.activeHolder.refresh();
            this.activeHolder.persist();
        }
        // Recorded with an empty user id and a null user name, unlike revertToRemote, which passes
        // the snapshot's own user.
        this.dataStore.record(event, "", null, true);
        try {
            jsonBridge.send(strings[2], computeChecksum(), new Object[]{Json.toMap(event.toJson())});
        } catch (JSONException e) {
            Logger.error(logTag, strings[0], e);
            this.lifecycle.errorReporter().report(Events.PARSE_FAILURE, e);
        }
    }

    /**
     * Rebuilds state from the payload that updateState sends over the bridge, with arguments in
     * the same order. If parsing fails, the LocalState constructor is never reached, so state and
     * listeners are left untouched.
     */
    private synchronized void restoreState(Map<Object, Object> session, Map<String, Map<Object, Object>> values, Map<String, Map<Object, Object>> reachableValues, Map<String, Long> idsByName, Set<Long> enabledKeys, Set<String> excludedNames, List<Object> assignments) {
        LocalState oldState;
        try {
            oldState = this.state;
            this.state = new LocalState(SessionInfo.fromJson(Json.toJson(session), this.lifecycle), deserializeSnapshots(values), deserializeSnapshots(reachableValues), idsByName, enabledKeys, excludedNames, DataItem.fromJson(Json.toJsonArray(assignments)));
            notifyChange(oldState, this.state, ChangeReason.RESTORED);
        } catch (JSONException e) {
            Logger.error(logTag, strings[15], e);
            this.lifecycle.errorReporter().report(Events.PARSE_FAILURE, e);
        } catch (ConfigException e) {
            Logger.error(logTag, strings[16], e);
            this.lifecycle.errorReporter().report(Events.PARSE_FAILURE, e);
        }
    }

    /**
     * Turns each ServerValue into a JSON-derived map under the same key, the bridge-friendly form
     * that deserializeSnapshots reads back.
     */
    private static Map<String, Map<Object, Object>> serializeSnapshots(Map<String, ServerValue> values) {
        Map<String, Map<Object, Object>> output = new HashMap<>();
        for (Map.Entry<String, ServerValue> entry : values.entrySet()) {
            output.put(entry.getKey(), Json.toMap(entry.getValue().toJson()));
        }
        return output;
    }

    /**
     * The first entry that fails to parse aborts the whole map. A Config that is not a ServerValue
     * raises ClassCastException, rethrown as JSONException so restoreState's JSON handler covers
     * it.
     */
    private Map<String, ServerValue> deserializeSnapshots(Map<String, Map<Object, Object>> values) throws JSONException {
        Map<String, ServerValue> output = new HashMap<>();
        for (Map.Entry<String, Map<Object, Object>> entry : values.entrySet()) {
            try {
                output.put(entry.getKey(), (ServerValue) Config.fromJson(Json.toJson(entry.getValue()), this.lifecycle));
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return output;
    }

    /**
     * Installs a fresh LocalState, posts the change, then mirrors every argument over the bridge
     * so restoreState can rebuild the same state.
     */
    private synchronized void updateState(SessionInfo session, Map<String, ServerValue> values, Map<String, ServerValue> reachableValues, Map<String, Long> idsByName, Set<Long> enabledKeys, Set<String> excludedNames, List<DataItem> assignments) {
        LocalState oldState = this.state;
        this.state = new LocalState(session, values, reachableValues, idsByName, enabledKeys, excludedNames, assignments);
        // Listeners get the notification later from the queue, so the bridge send below can happen
        // before they run.
        notifyChange(oldState, this.state, ChangeReason.UPDATED);
        try {
            this.jsonBridge.send(strings[7], computeChecksum(), new Object[]{Json.toMap(session.toJson()), serializeSnapshots(values), serializeSnapshots(reachableValues), idsByName, enabledKeys, excludedNames, Json.toList(DataItem.toJsonArray(assignments))});
        } catch (JSONException e) {
            Logger.error(logTag, strings[8], e);
            this.lifecycle.errorReporter().report(Events.PARSE_FAILURE, e);
        }
    }

    /**
     * Filled once in the static initializer; code reads entries by fixed index for log messages
     * and bridge channel names.
     */
    private static final String[] strings;
    static final String logTag;

    static {
        // Each entry is masked with a repeating five-value XOR key.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The mask repeats every five characters; for example the character at position 7
                // has 7 % 5 = 2 and is XORed with 11. Applying the same XOR twice gives back the
                // input.
                switch (pos % 5) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            // Interned, so equal decoded entries share one String instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        logTag = ConfigStore.class.getSimpleName();
    }

    /**
     * Starts with the given holder active as the remote one, then switches to the local holder if
     * it already holds a snapshot.
     */
    public ConfigStore(SnapshotHolder holder, DataSource remote, DataSource local, List<Experiment> experiments, DataStore dataStore, SessionTracker sessionTracker, AttributeProvider attributeProvider, String appKey, String userId, String appId, LifecycleController lifecycle, DeviceInfo deviceInfo) {
        this.activeHolder = holder;
        this.remoteHolder = holder;
        this.dataSource = remote;
        this.experiments = experiments;
        this.dataStore = dataStore;
        this.sessionTracker = sessionTracker;
        this.attributeProvider = attributeProvider;
        this.appKey = appKey;
        this.appId = appId;
        this.lifecycle = lifecycle;
        this.deviceInfo = deviceInfo;
        setUserId(userId);
        Logger.info(logTag, strings[11]);
        this.localHolder = new SnapshotHolder(local, lifecycle, true);
        if (this.localHolder.get() != null) {
            this.activeHolder = this.localHolder;
            this.localHolder.refresh();
        }
        // Registers three bridge handlers; their parameter lists match restoreState's seven
        // arguments, a no-argument call and onServerResponse's single Map. A missing method is
        // logged as critical.
        try {
            BridgeBuilder bridgeBuilder = new BridgeBuilder(this);
            bridgeBuilder = bridgeBuilder.register(strings[10], ConfigStore.class.getDeclaredMethod("", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class));
            bridgeBuilder = bridgeBuilder.register(strings[12], ConfigStore.class.getDeclaredMethod(""));
            bridgeBuilder = bridgeBuilder.register(strings[14], ConfigStore.class.getDeclaredMethod("", Map.class));
            this.jsonBridge = bridgeBuilder.build(lifecycle.getController());
        } catch (NoSuchMethodException e) {
            Logger.critical(logTag, strings[13], e);
        }
        setUserId(userId);
    }

    /**
     * Adler32 over the hash of the enabled keys and then the excluded names, so swapping the two
     * update calls changes every checksum. With no state both sets are empty, giving a fixed
     * value.
     */
    @Override
    public synchronized long computeChecksum() {
        Set<Long> enabledKeys = new HashSet<>();
        Set<String> excludedVariableNames = new HashSet<>();
        if (this.state != null) {
            enabledKeys = this.state.getEnabledKeys();
            excludedVariableNames = this.state.getExcludedNames();
        }
        Adler32 checksum = new Adler32();
        HashUtil.update(checksum, HashUtil.hash(enabledKeys));
        HashUtil.update(checksum, HashUtil.hash(excludedVariableNames));
        return checksum.getValue();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    // The screen targets of the tracked activities, pages and objects, counted per holder.
    private final Map<ReflectedClass, Integer> attachedTargets = new HashMap<>();

    /**
     * Reference counts per target: attaching the list [A, A] leaves A at 2.
     */
    synchronized void attachTargets(List<ReflectedClass> targets) {
        for (ReflectedClass target : targets) {
            Integer count = this.attachedTargets.get(target);
            this.attachedTargets.put(target, count == null ? 1 : count + 1);
        }
    }

    /**
     * Decrements each target's count and drops it at the last release: 2 becomes 1, while 1 or an
     * absent target is removed.
     */
    synchronized void releaseTargets(List<ReflectedClass> targets) {
        for (ReflectedClass target : targets) {
            Integer count = this.attachedTargets.get(target);
            if (count != null && count > 1) {
                this.attachedTargets.put(target, count - 1);
            } else {
                this.attachedTargets.remove(target);
            }
        }
    }

    /**
     * Removes each target outright, whatever its count.
     */
    synchronized void detachTargets(List<ReflectedClass> targets) {
        for (ReflectedClass target : targets) {
            this.attachedTargets.remove(target);
        }
    }

    public synchronized void addListener(StateListener listener) {
        this.listeners.add(listener);
    }

    /**
     * When the remote holder is active, the event goes through sendSnapshot without forcing.
     * Otherwise the local holder is in use, and the event is only stored in remoteHolder, flagged
     * false, with no processing.
     */
    public synchronized void sendEvent(Event event, String userId, String userName, StoreSnapshot previousResults, Set<Long> updatedVariables, boolean transitionDisabled, EvaluationContext attrs, Callback callback) {
        if (!isRemoteActive()) {
            sendSnapshot(event, userId, userName, false, previousResults, updatedVariables, transitionDisabled, attrs, callback);
        } else {
            SessionInfo next = new SessionInfo(this.appId, userId, userName, this.lifecycle.getStore().getSessionId(), this.lifecycle.getStore().getInstallId(), event, updatedVariables, ApptimizeUtils.getConstantString(), false);
            this.remoteHolder.set(next);
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Re-runs processing for the active snapshot. With no snapshot it warns and runs the callback,
     * which must then be non-null. An Event update is preloaded and continues in
     * PreloadedMetadataCallback; any other update has its state read from dataSource first.
     */
    public synchronized void refreshSnapshot(StoreSnapshot previousResults, Set<Long> updatedVariables, boolean transitionDisabled, EvaluationContext attrs, Callback callback) {
        SessionInfo current = this.activeHolder.get();
        if (current == null) {
            Logger.warn(logTag, strings[5]);
            callback.run();
        } else {
            Update update = current.getUpdate();
            if (update instanceof Event) {
                preloadParts(update, new PreloadedMetadataCallback(this, update, previousResults, current, updatedVariables, transitionDisabled, attrs, callback));
            } else {
                // Relaxes the thread's StrictMode disk policy for the read below; the finally
                // block restores the returned policy even if reading throws.
                StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
                try {
                    LocalState last = this.state;
                    this.state = StateFactory.create(this.dataSource.read(), this.lifecycle);
                    notifyChange(last, this.state, ChangeReason.UPDATED);
                } finally {
                    StrictMode.setThreadPolicy(policy);
                }
                preloadParts(update, new PreloadedStateCallback(this, callback));
            }
        }
    }

    /**
     * Versions that are equal still apply: a current 5 with a new 5 is processed, a new 4 is
     * dropped. The update is cast to Event, so it must be one.
     */
    synchronized void applyIfNewer(Update newUpdate, StoreSnapshot previousResults, SessionInfo info, Set<Long> updatedVariables, boolean transitionDisabled, EvaluationContext attrs) {
        SessionInfo current = getSnapshot();
        if (current == null || current.getUpdate().getVersion() <= newUpdate.getVersion()) {
            processSnapshot((Event) newUpdate, previousResults, info, updatedVariables, transitionDisabled, attrs);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    // Asks the server again for this user's metadata, off the calling thread; the answer goes to sendEvent.
    void refresh() {
        Dispatch.executor.execute(new Runnable() {
            @Override
            public void run() {
                apiClient.fetchConfig(appKey, userId, new RequestCallback<JSONObject>() {
                    @Override
                    public void onSkipped() {
                        // offline: the metadata held stays
                    }

                    @Override
                    public void onNotModified() {
                        // unchanged on the server: the metadata held stays
                    }

                    @Override
                    public void onSuccess(JSONObject response, HttpURLConnection connection) {
                        // A successful call without a body is treated like a failed request.
                        if (response == null) {
                            onSyncFailure();
                            return;
                        }
                        try {
                            // The parsed event goes to dataStore.receive; a parse error is logged
                            // and reported, not counted as a sync failure.
                            dataStore.receive(Event.fromJson(response, lifecycle));
                        } catch (JSONException e) {
                            Logger.error(logTag, strings[9], e);
                            lifecycle.errorReporter().report(Events.PARSE_FAILURE, e);
                        }
                    }

                    @Override
                    public void onFailure(HttpURLConnection connection) {
                        onSyncFailure();
                    }
                });
            }
        });
    }

    // Counts the app's activities started and not yet stopped.
    synchronized void updateActivityCount(int delta) {
        // Delta is +1 on start and -1 on stop, so the count reflects activities currently running.
        this.activityCount += delta;
    }

    // The time at which visual changes were applied, for the event sinks.
    void recordTime(long applied) {
        this.dataStore.notifyTime(applied);
    }

    // A visual change was applied: the variant whose change sets hold it counts as run.
    void recordName(String name) {
        this.dataStore.markApplied(name);
    }

    /**
     * Returns a task that loads experiment parts for the update and then runs the callback;
     * createPreloadTask is the preload counterpart.
     */
    static Callback createLoadTask(Update updateTask, ExperimentList<Experiment> experiments, Callback callback) {
        return new LoadPartsTask(experiments, callback, updateTask);
    }

    static Callback createPreloadTask(Update updateTask, ExperimentList<Experiment> experiments, Callback callback) {
        return new PreloadPartsTask(experiments, callback, updateTask);
    }

    /**
     * Both helpers snapshot the experiments into an ExperimentList and run the task on the calling
     * thread, inside the caller's lock.
     */
    private void loadParts(Update updateTask, Callback callback) {
        createLoadTask(updateTask, ExperimentList.of(this.experiments), callback).run();
    }

    private void preloadParts(Update updateTask, Callback callback) {
        createPreloadTask(updateTask, ExperimentList.of(this.experiments), callback).run();
    }

    /**
     * Unless forced or isNewer says otherwise, the new info simply replaces the holder's snapshot
     * and the callback runs. Otherwise parts are loaded and processing continues in
     * LoadedMetadataCallback with the event's version.
     */
    synchronized void sendSnapshot(Event event, String userId, String userName, boolean force, StoreSnapshot previousResults, Set<Long> updatedVariables, boolean transitionDisabled, EvaluationContext attrs, Callback callback) {
        SessionInfo current = this.activeHolder.get();
        // Flagged true, while sendEvent's direct store into remoteHolder flags false.
        SessionInfo next = new SessionInfo(this.appId, userId, userName, this.lifecycle.getStore().getSessionId(), this.lifecycle.getStore().getInstallId(), event, updatedVariables, ApptimizeUtils.getConstantString(), true);
        if (!force && !isNewer(current, next)) {
            this.activeHolder.set(next);
            if (callback != null) {
                callback.run();
            }
            return;
        }
        int version = event.getVersion();
        loadParts(event, new LoadedMetadataCallback(this, version, next, event, previousResults, updatedVariables, transitionDisabled, attrs, callback));
    }

    // True when the new session info differs from the current one in a way that needs reprocessing.
    private static boolean isNewer(SessionInfo currentInfo, SessionInfo newInfo) {
        if (currentInfo == null) {
            return true;
        }
        if (newInfo.getUpdate().getVersion() > currentInfo.getUpdate().getVersion()) {
            return true;
        }
        if (!(currentInfo.getUpdate() instanceof Event)) {
            return true;
        }
        if (!newInfo.getUserId().equals(currentInfo.getUserId())) {
            return true;
        }
        if (!newInfo.getAppId().equals(currentInfo.getAppId())) {
            return true;
        }
        return false;
    }

    /**
     * Refreshes the outgoing holder before switching to remoteHolder. Then it records the remote
     * snapshot's event for its user outside the lock and sends a null payload over the bridge.
     */
    public void revertToRemote() {
        Update update = null;
        SessionInfo current = null;
        synchronized (this) {
            this.activeHolder.refresh();
            this.activeHolder = this.remoteHolder;
            current = this.activeHolder.get();
            if (current != null) {
                update = current.getUpdate();
            }
        }
        if (update instanceof Event) {
            this.dataStore.record((Event) update, current.getUserId(), current.getUserName(), true);
        }
        this.jsonBridge.send(strings[6], computeChecksum(), new Object[]{null});
    }

    /**
     * Acts only once the controller is initialized and the local holder is active. The first
     * failure refreshes it and the second reverts to remote. After the revert isRemoteActive is
     * false, so later failures are ignored until onSnapshotLoaded switches back and resets the
     * count.
     */
    void onSyncFailure() {
        if (this.lifecycle.getController().isInitialized() && isRemoteActive()) {
            int failures;
            synchronized (this) {
                failures = ++this.failureCount;
            }
            if (failures == 2) {
                revertToRemote();
            } else if (failures == 1) {
                this.activeHolder.refresh();
            }
        }
    }

    /**
     * Listener delivery is queued, while the bridge send happens now with the current checksum.
     */
    private synchronized void reportResult(StoreSnapshot result) {
        this.lifecycle.getStore().post(Dispatch.LISTENERS, new ProcessedNotifier(this, result));
        this.jsonBridge.send(strings[17], computeChecksum(), new Object[0]);
    }

    private synchronized void flushLocal() {
        this.lifecycle.getStore().post(Dispatch.LISTENERS, new ProcessedElsewhereNotifier(this));
    }

    /**
     * Carries both the old and new state so listeners can compare them; previous may be null on
     * the first change.
     */
    private synchronized void notifyChange(LocalState previous, LocalState next, ChangeReason payload) {
        this.lifecycle.getStore().post(Dispatch.LISTENERS, new StateChangeNotifier(this, previous, next, payload));
    }

    /**
     * Evaluates the event against the context, builds the new values, enabled keys, assignments
     * and items, then installs them with updateState and reports the result.
     */
    synchronized void processSnapshot(Event event, StoreSnapshot result, SessionInfo sessionInfo, Set<Long> updatedVariables, boolean transitionDisabled, EvaluationContext evaluationContext) {
        // Starts from the previous result's items; previous items that the pipeline does not carry
        // into currentItems are appended below.
        List<EventItem> remainingItems = new ArrayList<>(result.items());
        Map<Long, EventItem> previousItems = result.itemsById();
        // The provider takes the event's attributes first, so the context built next sees them.
        this.attributeProvider.update(event.getAttributes(), evaluationContext);
        EvaluationContext context = evaluationContext.withAttributes(this.attributeProvider.getAttributes()).withDevice(this.deviceInfo.getProperties()).withVersion(event.getVersion());
        Map<String, ServerValue> values = new HashMap<>();
        Map<String, ServerValue> reachableValues = new HashMap<>();
        Map<String, Long> idsByName = new HashMap<>();
        Map<Long, EventItem> currentItems = new HashMap<>();
        Set<Long> enabledKeys = new HashSet<>();
        List<DataItem> assignments = new ArrayList<>();
        Bucket bucket = Bucket.create();
        // Event-level conditions; a null list counts as matching.
        boolean allRulesMatch = allRulesMatch(event.getConditions(), context);
        // Reachable values are collected only when no variables were updated or transitions are
        // disabled; otherwise that map stays empty.
        if (updatedVariables.isEmpty() || transitionDisabled) {
            collectReachableValues(event, reachableValues, idsByName, assignments, context, this.lifecycle);
        }
        // These names are stored as the state's excluded names and feed computeChecksum.
        Set<String> collectedKeys = collectKeys(event, updatedVariables, context);
        buildPipeline(event, previousItems, currentItems, values, enabledKeys, idsByName, assignments, bucket, updatedVariables, context, this.appKey, this.userId, this.lifecycle);
        for (AssignmentRule rule : event.getAssignmentRules()) {
            // A rule is added if any of its any-conditions is true, or all its all-conditions and
            // the event conditions hold. With an empty any-list and a null all-list, it is added
            // exactly when the event conditions match.
            if (anyRuleMatches(rule.getAnyConditions(), context) || (allRulesMatch(rule.getAllConditions(), context) && allRulesMatch)) {
                assignments.add(rule.getAssignment());
            }
        }
        for (Map.Entry<Long, EventItem> entry : previousItems.entrySet()) {
            if (!currentItems.containsKey(entry.getKey())) {
                remainingItems.add(entry.getValue());
            }
        }
        // Order matters: buckets are tracked, state is replaced, then the result is reported with
        // -1 as its third value.
        this.sessionTracker.track(bucket.getResults());
        updateState(sessionInfo, values, reachableValues, idsByName, enabledKeys, collectedKeys, assignments);
        reportResult(new StoreSnapshot(currentItems, remainingItems, -1L));
        Logger.verbose(logTag, strings[4] + collectedKeys);
        Logger.error(logTag, strings[3]);
    }

    /**
     * An empty list gives false, and a null evaluation counts as no match.
     */
    private static boolean anyRuleMatches(List<Condition> rules, EvaluationContext evaluationContext) {
        for (Condition rule : rules) {
            Boolean matched = rule.evaluate(evaluationContext);
            if (matched != null && matched.booleanValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty list gives true, while a null evaluation fails the whole check.
     */
    private static boolean allRulesMatch(List<Condition> rules, EvaluationContext evaluationContext) {
        if (rules == null) {
            return true;
        }
        for (Condition rule : rules) {
            Boolean matched = rule.evaluate(evaluationContext);
            if (matched == null || !matched.booleanValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the event with a key filter and a context filter registered ahead of the collector,
     * returning the names the collector gathers.
     */
    private static Set<String> collectKeys(Event event, Set<Long> updatedVariables, EvaluationContext evaluationContext) {
        KeyCollector collector = new KeyCollector();
        KeyFilter keyFilter = new KeyFilter(updatedVariables);
        collector.keyFilter = keyFilter;
        ContextFilter contextFilter = new ContextFilter(evaluationContext);
        collector.contextFilter = contextFilter;
        ListenerRegistry listenerRegistry = new ListenerRegistry(collector);
        listenerRegistry.add(keyFilter);
        listenerRegistry.add(contextFilter);
        event.accept(listenerRegistry);
        return collector.names;
    }

    /**
     * Wires the visitors before the walk: the condition visitor is chained ahead of the record
     * collector and the bucket visitor, and the trackers and filters are registered on a
     * dispatcher that also gets appKey and userId. The cross references, such as
     * scopeTracker.parentTracker, must all be set before event.accept runs.
     */
    private static void buildPipeline(Event event, Map<Long, EventItem> previousItems, Map<Long, EventItem> currentItems, Map<String, ServerValue> values, Set<Long> enabledKeys, Map<String, Long> idsByName, List<DataItem> assignments, Bucket bucket, Set<Long> updatedVariables, EvaluationContext evaluationContext, String appKey, String userId, LifecycleController lifecycleController) {
        RecordCollector transformCollector = new RecordCollector(previousItems, currentItems, enabledKeys, values, idsByName, assignments, lifecycleController);
        ConditionVisitor conditionVisitor = new ConditionVisitor(null);
        BucketVisitor bucketVisitor = new BucketVisitor(bucket);
        ChainedVisitor chain = new ChainedVisitor(conditionVisitor, new ChainedVisitor(transformCollector, bucketVisitor));
        ContextFilter contextFilter = new ContextFilter(evaluationContext);
        ParentTracker parentTracker = new ParentTracker();
        ScopeTracker scopeTracker = new ScopeTracker();
        KeyFilter keyFilter = new KeyFilter(updatedVariables);
        NodeTracker nodeTracker = new NodeTracker();
        ListenerRegistry dispatcher = new ListenerRegistry(appKey, userId, chain);
        dispatcher.add(contextFilter);
        dispatcher.add(keyFilter);
        dispatcher.add(parentTracker);
        dispatcher.add(scopeTracker);
        dispatcher.add(nodeTracker);
        scopeTracker.parentTracker = parentTracker;
        scopeTracker.contextFilter = contextFilter;
        scopeTracker.keyFilter = keyFilter;
        parentTracker.dispatcher = dispatcher;
        conditionVisitor.contextFilter = contextFilter;
        conditionVisitor.keyFilter = keyFilter;
        conditionVisitor.scopeTracker = scopeTracker;
        bucketVisitor.scopeTracker = scopeTracker;
        transformCollector.currentTest = nodeTracker;
        transformCollector.currentBucket = scopeTracker;
        event.accept(dispatcher);
    }

    /**
     * A lighter walk with only a context filter and node tracker, filling the reachable values,
     * ids by name and assignments.
     */
    private static void collectReachableValues(Event event, Map<String, ServerValue> reachableValues, Map<String, Long> idsByName, List<DataItem> assignments, EvaluationContext evaluationContext, LifecycleController lifecycleController) {
        RecordCollector collector = new RecordCollector(reachableValues, idsByName, assignments, lifecycleController);
        NodeTracker tracker = new NodeTracker();
        collector.currentTest = tracker;
        ContextFilter contextFilter = new ContextFilter(evaluationContext);
        collector.currentBucket = contextFilter;
        event.accept(new ListenerRegistry(collector).add(contextFilter).add(tracker));
    }

    public synchronized SessionInfo getSnapshot() {
        return this.activeHolder.get();
    }

    /**
     * Returns an empty set rather than null before any state exists.
     */
    public synchronized Set<Long> getEnabledKeys() {
        return this.state != null ? this.state.getEnabledKeys() : Collections.emptySet();
    }

    public synchronized LocalState getState() {
        return this.state;
    }

    /**
     * Reference comparison, true whenever the active holder is not remoteHolder, which in practice
     * means the local holder is in use.
     */
    final synchronized boolean isRemoteActive() {
        return this.activeHolder != this.remoteHolder;
    }
}
