/*
 * Holds the library's shared state in static volatile fields and exposes the public API over it.
 * setup builds the core on the caller's thread and publishes each part as it is made. It then
 * hands off to SetupInit, whose work reaches finishSetupInit, and that method releases the
 * initDone latch. awaitSetupInit lets calls that need restored state wait a bounded time for that
 * latch. Most public methods forward to the engine and do nothing, or return null or an empty
 * result, while the engine is still null. The value getters build a one-shot provider from the
 * current options.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The library's facade: an app starts it with setup and makes every call through it.
 */
public class Apptimize {
    public static final String TAG = Apptimize.class.getSimpleName();
    /**
     * Upper bound on awaitSetupInit's wait: after 5000 ms the caller goes on even if init has not
     * finished.
     */
    private static final long INIT_WAIT_MILLIS = 5000L;

    /**
     * Stays null until setup reaches the SdkCore construction, so calls made before that are
     * dropped rather than queued.
     */
    static volatile SdkCore engine;
    static volatile ConfigCache configCache;
    /**
     * setTestOverrides sets this flag and the map below together; the flag is true exactly when
     * its last call passed a non-null map.
     */
    static volatile boolean useTestOverrides = false;
    static final Map<String, String> testOverrides = new ConcurrentHashMap<>();
    /**
     * finishSetupInit replays each entry here as an EventKind.ID attribute once init ends, then
     * empties the map.
     */
    static final Map<String, Object> pendingValues = new ConcurrentHashMap<>();
    // Not 0 while setup's background init runs: values set meanwhile are kept pending too.
    static volatile int flowState = 0;

    // The running core and the parts that setup's background init (SetupInitTask) creates.
    static volatile LifecycleController lifecycleController;
    static volatile ActivityMonitor activityMonitor;
    static volatile ExperimentUpdater experimentUpdater;
    static volatile ExperimentLoader experimentLoader;
    static volatile ConfigStore configStore;
    static volatile ApiClient apiClient;
    static volatile MessageHandler messageHandler;
    static volatile TaskRunner taskRunner;
    static volatile UiDispatcher uiDispatcher;
    static volatile ImageLoader imageLoader;
    /**
     * Starts as a default instance, so getters called before setup read defaults such as log level
     * INFO and QA logs off.
     */
    private static volatile ApptimizeOptions options = new ApptimizeOptions();
    /**
     * Null until setup creates it; awaitSetupInit returns at once while it is null.
     */
    private static volatile CountDownLatch initDone;

    /**
     * Starts the library: creates and joins the core, then runs its background init.
     */
    public static synchronized void setup(Context context, String appKey, ApptimizeOptions apptimizeOptions) {
        // A second setup call returns here untouched, so its app key and options are ignored;
        // synchronized keeps two concurrent calls from both building the core.
        if (engine != null) {
            return;
        }
        // The application context is used because the parts built below outlive any single
        // activity.
        final Context app = context.getApplicationContext();
        // Null options fall back to defaults, and the log level is applied before anything below
        // logs.
        options = apptimizeOptions != null ? apptimizeOptions : new ApptimizeOptions();
        Logger.level = options.getLogLevel();
        // The same Properties object goes on to SdkCore and to the rollout settings built near the
        // end.
        Properties properties = new Properties();
        SdkCore.validateProperties(properties);
        // The install id is restored before the controller starts, and the controller is published
        // only after start, where finishSetupInit reads it.
        final LifecycleController lc = new CoreInitializer().get();
        lc.getStore().restoreInstallId(app);
        lc.start();
        lifecycleController = lc;
        configCache = new ConfigCache(app, lc, true, true);
        // One single-thread scheduled executor serves all five data sources, the settings loader
        // and the event uploader, so their tasks run one at a time and never in parallel.
        ScheduledExecutorService flushExecutor = Executors.newSingleThreadScheduledExecutor();
        DataSource primary = new DataSource(app, "primary", lc, flushExecutor);
        DataSource secondary = new DataSource(app, "secondary", lc, flushExecutor);
        DataSource remote = new DataSource(app, "remote", lc, flushExecutor);
        DataSource local = new DataSource(app, "local", lc, flushExecutor);
        final DataSource results = new DataSource(app, "results", lc, flushExecutor);
        // The experiment store is built on the controller's executor while setup blocks on get().
        FutureTask<ExperimentStore> experimentStoreTask = new FutureTask<>(new Callable<ExperimentStore>() {
            @Override
            public ExperimentStore call() {
                return new ExperimentStore(results, lc);
            }
        });
        lc.getController().execute(experimentStoreTask);
        ExperimentStore experimentStore;
        try {
            experimentStore = experimentStoreTask.get();
        } catch (Exception e) {
            // Any failure surfaces as IllegalStateException; engine is still null then, so a later
            // setup call runs again from the top.
            throw new IllegalStateException(e);
        }
        DataStore dataStore = new DataStore(app, lc, experimentStore);
        NetworkMonitor networkMonitor = new NetworkMonitor(app);
        uiDispatcher = new UiDispatcher();
        imageLoader = new ImageLoader(app, uiDispatcher, Dispatch.executor, networkMonitor, lc);
        // The data store and config store refer to each other, so setConfigStore must follow this
        // line.
        configStore = new ConfigStore(new SnapshotHolder(remote, lc, true), remote, local, Arrays.<Experiment>asList(imageLoader), dataStore, new SessionTracker(), new AttributeProvider(), appKey, dataStore.getPrimaryIdentifier(), app.getPackageName(), lc, new DeviceInfo(app));
        dataStore.setConfigStore(configStore);
        // The event queue and API client are set on the config store before refresh() runs.
        configStore.eventQueue = primary.getEventQueue();
        apiClient = new ApiClient(new Settings(options.getServerUrl(), appKey), new Random(), new AppInfo(app), appKey, lc, networkMonitor);
        configStore.apiClient = apiClient;
        configStore.refresh();
        // The settings loader is queued on the shared executor ahead of the uploader's first run,
        // which starts only after 2000 ms.
        flushExecutor.execute(new SettingsLoader(apiClient, appKey, AndroidUtils.getAppVersion(app), configCache, dataStore, flushExecutor));
        // With a fixed delay, each upload starts 2000 ms after the previous one ends, so slow
        // uploads never overlap.
        flushExecutor.scheduleWithFixedDelay(new EventUploader(lc, primary, apiClient, appKey, experimentStore), 2000L, 2000L, TimeUnit.MILLISECONDS);
        // The last argument is true exactly when no pairing URL was configured; the factory builds
        // a new SocketConnection for each request.
        messageHandler = new MessageHandler(appKey, app.getPackageName(), lc.getStore().getInstallId(), options.getPairingUrl(), new RequestFactory() {
            @Override
            public SocketConnection createConnection(java.net.URI uri, SocketListener listener, java.util.List<android.util.Pair<String, String>> headers) {
                return new SocketConnection(uri, listener, headers);
            }
        }, dataStore, new ConnectionManager(lc), lc, options.getPairingUrl() == null);
        // flowState and the latch are written before the volatile write of engine, so any thread
        // that sees a non-null engine also sees the latch.
        flowState = 1;
        initDone = new CountDownLatch(1);
        engine = new SdkCore(dataStore, messageHandler, lc, app, appKey, primary, secondary, options, properties, true);
        // A failing controller init is only logged, and setup goes on to rollout and background
        // init.
        try {
            lc.getController().init(app);
        } catch (RuntimeException e) {
            Logger.error(TAG, e.toString(), e);
        }
        // The rollout settings take their two flags from the properties validated earlier.
        RolloutController.initialize(app, lc.getStore().getInstallId(), new RolloutSettings(SdkCore.isPrimaryOptionEnabled(properties), SdkCore.isSecondaryOptionEnabled(properties)));
        // Hands off to SetupInit; its background work leads on to finishSetupInit, which releases
        // initDone.
        new SetupInitLauncher(new SetupInit(app, options.isQALogsEnabled())).run();
    }

    // Setup's background init goes on here once SetupInitTask has run: the parts that need the activity monitor.
    static void finishSetupInit(Context context) {
        try {
            // This reads the controller that setup published after starting it.
            LifecycleController lc = lifecycleController;
            // The task runner, view hooks, updater registration and loader attachment happen only
            // when an activity monitor exists; otherwise taskRunner stays null and the QA trace
            // log below is skipped.
            if (activityMonitor != null) {
                taskRunner = new TaskRunner(context.getClassLoader(), activityMonitor, messageHandler, new SdkState(lc), configStore, uiDispatcher, imageLoader, false);
                new ViewHookInstaller(taskRunner.trackerContext);
                experimentUpdater.register(new LifecycleForwarder(configStore));
                messageHandler.attach(experimentLoader);
            }
            // The QA flag follows the options even without an activity monitor, but the trace log
            // also needs a task runner.
            QaTraceFlag.enabled = options.isQALogsEnabled();
            if (QaTraceFlag.enabled && taskRunner != null) {
                QaTraceLog.init(lc, context, configStore, taskRunner);
                QaTraceLog.start();
            }
            // The socket connects before the data store restores its saved state.
            messageHandler.connect();
            engine.getDataStore().restore();
        } finally {
            // These steps sit in finally, so they run even if anything above throws and waiters
            // are never left blocked by a failed init.
            flowState = 0;
            // For example, a pending entry "plan" → "pro" becomes setAttribute(EventKind.ID,
            // "plan", "pro"); ConcurrentHashMap gives no iteration order, so replay order is
            // unspecified.
            for (Map.Entry<String, Object> pending : pendingValues.entrySet()) {
                engine.setAttribute(EventKind.ID, pending.getKey(), pending.getValue());
            }
            pendingValues.clear();
            // Releases every thread waiting in awaitSetupInit.
            initDone.countDown();
        }
    }

    // A call that needs the restored state waits for setup's background init to finish.
    static void awaitSetupInit(ApptimizeOptions callOptions, InitSource source) {
        CountDownLatch latch = initDone;
        // Returns at once when setup never ran, so there is no latch, or when init has already
        // counted the latch down.
        if (latch == null || latch.getCount() == 0) {
            return;
        }
        try {
            // The boolean result is ignored, so a timeout lets the caller continue as if init had
            // finished.
            latch.await(INIT_WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns null when no controller is registered.
     */
    public static ApptimizeController getCore() {
        LifecycleController controller = ControllerRegistry.getController();
        return controller != null ? controller.getController() : null;
    }

    /** Runs the named code-block test; a RuntimeException that the variant throws is thrown on. */
    public static void runTest(String testName, ApptimizeTest test) {
        // The lookup returns the exception thrown by the variant, or null when none was thrown.
        RuntimeException failure = new TestFailureLookup(test, testName, options).get();
        if (failure != null) {
            throw failure;
        }
    }

    /** Forces the given variant (by test name) instead of the assigned one; null ends the forcing. */
    public static void setTestOverrides(Map<String, String> overrides) {
        // Before setup the call is ignored entirely, and any map passed is not stored.
        if (engine == null) {
            return;
        }
        // For example, {"Checkout": "B"} replaces all earlier overrides and sets the flag, while
        // null empties the map and clears the flag.
        testOverrides.clear();
        if (overrides != null) {
            testOverrides.putAll(overrides);
        }
        useTestOverrides = overrides != null;
    }

    /**
     * Each of these getters builds a new provider per call from the default and the options
     * current at that moment.
     */
    public static int getInteger(String name, int defaultValue) {
        return new IntegerVariable(defaultValue, name, options).get();
    }

    public static double getDouble(String name, double defaultValue) {
        return new DoubleVariableProvider(defaultValue, name, options).get();
    }

    public static String getString(String name, String defaultValue) {
        return new StringVariableWithDefault(defaultValue, name, options).get();
    }

    public static boolean getBoolean(String name) {
        return new BooleanVariable(name, options).get();
    }

    /** Declares a dynamic variable of the given type and sub-type; returns it as registered. */
    @SuppressWarnings("unchecked")
    public static <T> ApptimizeVar<T> createVariable(String name, String type, String nestedType, T defaultValue) {
        return (ApptimizeVar<T>) new VariableProvider(new ApptimizeVar<T>(name, type, nestedType, defaultValue)).get();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(ApptimizeVar<T> variable) {
        // The fallback is the default stored in the variable itself.
        return (T) new DefaultedVariable(variable.defaultValue, variable, options).get();
    }

    public static Object getUserAttribute(String attributeName) {
        return new AttributeVariable(attributeName).get();
    }

    public static void setUserAttribute(EventKind kind, String attributeName, Object value) {
        if (engine != null) {
            engine.setAttribute(kind, attributeName, value);
        }
    }

    /** Sets attributes of the default kind; keys qualified by a kind are left out. */
    public static void setUserAttributes(Map<String, Object> attributes) {
        if (engine != null) {
            engine.setAttributes(attributes);
        }
    }

    public static void setUserAttributes(EventKind kind, Map<String, Object> attributes) {
        if (engine != null) {
            engine.setAttributes(kind, attributes);
        }
    }

    public static void clearUserAttributes(EventKind kind) {
        if (engine != null) {
            engine.clearAttributes(kind);
        }
    }

    public static Map<String, Object> getUserAttributes(EventKind kind) {
        // Returns null, not an empty map, before setup.
        return engine != null ? engine.getAttributes(kind) : null;
    }

    public static void setCustomerUserId(String userId) {
        if (engine != null) {
            engine.setUserId(userId);
        }
    }

    public static String getCustomerUserId() {
        return new NullableStringVariable().get();
    }

    public static String getApptimizeAnonUserId() {
        return new StringVariable().get();
    }

    /**
     * Unlike the attribute setters, this call does not check the engine here.
     */
    public static void setTrackingId(String id) {
        new TrackIdRunner(id).run();
    }

    public static String getTrackingId() {
        return new StringProvider().get();
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return new TestInfoMapProvider(options).get();
    }

    public static Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateOrWinnerInfo() {
        return new InstantUpdateInfoProvider(options).get();
    }

    public static Map<Long, Map<String, Object>> getRecordsById() {
        return new EventDataProvider(options).get();
    }

    /**
     * All track overloads drop the event when called before setup.
     */
    public static void track(String eventName) {
        if (engine != null) {
            engine.trackEvent(eventName);
        }
    }

    public static void track(String eventName, double value) {
        if (engine != null) {
            engine.trackEvent(eventName, value);
        }
    }

    public static void trackValue(String eventName, double value) {
        if (engine != null) {
            engine.trackValue(eventName, value);
        }
    }

    public static void track(String eventName, EventData eventData, Map<String, Object> attributes) {
        if (engine != null) {
            engine.trackEvent(eventName, eventData, attributes);
        }
    }

    public static EnumSet<ApptimizeMetadataStateFlags> getMetadataStateFlags() {
        // Returns an empty set before setup, so callers never receive null.
        return engine != null ? engine.getMetadataStateFlags() : EnumSet.noneOf(ApptimizeMetadataStateFlags.class);
    }

    /**
     * Listeners added before setup are dropped, not kept for later.
     */
    public static void addOnExperimentRunListener(OnExperimentRunListener listener) {
        if (engine != null) {
            engine.addListener(listener);
        }
    }

    public static void addOnTestRunListener(OnTestRunListener listener) {
        if (engine != null) {
            engine.addListener(listener);
        }
    }

    public static void addOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        if (engine != null) {
            engine.addListener(listener);
        }
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        if (engine != null) {
            engine.addListener(listener);
        }
    }

    public static void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        if (engine != null) {
            engine.removeListener(listener);
        }
    }

    public static void addMetadataStateChangedListener(MetadataStateChangedListener listener) {
        if (engine != null) {
            engine.addListener(listener);
        }
    }

    public static void removeMetadataStateChangedListener(MetadataStateChangedListener listener) {
        if (engine != null) {
            engine.removeListener(listener);
        }
    }

    // The cache was marked ready by the server's list of disabled ids: stop the running core.
    static void stopCore() {
        // Stops the controller and then shuts down its core; when no controller is registered,
        // nothing happens.
        LifecycleController controller = ControllerRegistry.getController();
        if (controller != null) {
            controller.stop();
            controller.getController().shutdown();
        }
    }

    // The SDK can't run on this device: says why, once, at setup.
    static void warnCannotRun(String reason) {
        Logger.warn(TAG, reason);
    }

    /**
     * Passed to onUnenrolledInTestVariant as the reason for leaving a variant.
     */
    public enum UnenrollmentReason {
        VARIANT_CHANGED,
        EXPERIMENT_STOPPED
    }

    /**
     * The flags returned by getMetadataStateFlags and passed to MetadataStateChangedListener.
     */
    public enum ApptimizeMetadataStateFlags {
        AVAILABLE,
        UP_TO_DATE
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String testName, String variantName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTestVariant(ApptimizeTestInfo testInfo);

        void onUnenrolledInTestVariant(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public interface MetadataStateChangedListener {
        void onMetadataStateChanged(EnumSet<ApptimizeMetadataStateFlags> flags);
    }
}
