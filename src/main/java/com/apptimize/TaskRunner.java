/*
 * Coordinates tracked views for activities, pages and other objects. It lazily creates and
 * memoizes each key's TrackedView and its resolved target list in three KeyedCache instances, and
 * attaches or releases those targets in the ConfigStore as keys come and go. The constructor
 * builds the property reader and tracker context and wires lifecycle, message, image and config
 * listeners back to this object. Work is posted through the UiDispatcher as task objects, and most
 * accessors first check the dispatcher's state. Config JSON enters through applyActivityConfig and
 * applyConfig and ends up in the ImageListener and ImageLoader.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskRunner {
    /**
     * Indexes 0, 5 and 4 are the scopes passed to TargetResolver for activities, pages and
     * objects. Indexes 1 and 2 are config keys, and 3 is a warning message.
     */
    static final String[] messages = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    static final String TAG = TaskRunner.class.getSimpleName();

    // A non-zero value cuts the iterations below short after their first element.
    public static int controlFlag;

    // Runs the task of a public call on the calling thread, one call at a time.
    static synchronized void run(Runnable task) {
        task.run();
    }

    final UiDispatcher executor;
    ImageLoader imageLoader;
    final ImageListener imageListener;
    /**
     * Each cache holds, per key, a TrackedView (get/put) and a target list (getList/putList),
     * which are filled independently.
     */
    private final KeyedCache<Activity> activityViews = new KeyedCache<>(true);
    final KeyedCache<Object> objectViews = new KeyedCache<>(true);
    KeyedCache<PageKey> pageViews = new KeyedCache<>(false);
    /**
     * A single Assigner is shared by every TrackedView created here and is also passed to
     * view.assign in attachListeners.
     */
    Assigner assigner = Assigner.newInstance();
    private ViewPropertyReader propertyReader;
    final TrackerContext trackerContext;
    private final ControllerBridge controllerBridge;
    final ConfigStore configStore;
    /**
     * When false, every activity is allowed; when true, only activities that AndroidUtils reports
     * as explicitly enabled.
     */
    final boolean filterEnabled;
    private HostListener hostListener;
    private RunnerMessageListener lazyListener = null;
    /**
     * A WeakHashMap, so an entry disappears once its key object is garbage collected.
     */
    final Map<Object, Boolean> enabledMap = new WeakHashMap<>();

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Resource-backed hooks need the loader's Resources. The constructor calls this once, after
     * the reader has its tracker context.
     */
    private static void installHooks(ViewPropertyReader reader, ImageLoader imageLoader) {
        Resources res = imageLoader.getResources();
        ResourcePropertyHooks.register(reader, res);
        LoaderPropertyHooks.register(reader, res, imageLoader);
        SearchViewRegistrar.register(reader);
        ScrollViewAttributes.register(reader);
        ViewAttributeHooks.register(reader);
        ViewStyleHooks.register(reader);
        ViewLayoutHooks.register(reader);
        ViewTextHooks.register(reader);
        ViewImageHooks.register(reader);
        ViewStateHooks.register(reader);
        NumberPickerHooks.install(reader);
        CustomViewHooks.register(reader, imageLoader);
    }

    public TaskRunner(ClassLoader loader, ActivityMonitor app, MessageHandler messageHandler, SdkState controller, ConfigStore configStore, UiDispatcher executor, ImageLoader imageLoader, boolean filterEnabled) {
        // Read once, so the counter at the end reflects the flag as it was at construction.
        int flag = TaskRunner.controlFlag;
        this.executor = executor;
        this.imageLoader = imageLoader;
        this.configStore = configStore;
        this.hostListener = new HostListener(executor, controller);
        this.hostListener.setCallback(new HostListenerCallback(this));
        this.propertyReader = new ViewPropertyReader();
        this.controllerBridge = new ControllerBridge(this);
        // The reader and the bridge are created first because the tracker context takes both.
        this.trackerContext = new TrackerContext(loader, this.propertyReader, executor, this.controllerBridge, controller);
        this.filterEnabled = filterEnabled;
        // The context is set before installHooks so the registered hooks are added to a reader
        // that already has it.
        this.propertyReader.setTrackerContext(this.trackerContext);
        installHooks(this.propertyReader, imageLoader);
        this.imageListener = new ImageListener(this, messageHandler, controller.getEnvironment(), executor);
        // Without an ActivityMonitor, no lifecycle callbacks are registered, here or in the fully
        // enabled branch below.
        if (app != null) {
            app.addListener(new ActivityLifecycleCallbacks(this));
        }
        if (messageHandler != null) {
            // getListener creates the shared listener on demand, so later calls return this same
            // instance.
            messageHandler.setCallback(getListener());
        }
        imageLoader.setListener(this.imageListener);
        // If a snapshot already exists, changes are applied now (async false) instead of waiting
        // for the config listener registered next.
        if (configStore.getSnapshot() != null) {
            postUpdate(false);
        }
        configStore.addListener(new ConfigChangeListener(this));
        // The extended activity listener and the tracker event listener are added only in fully
        // enabled mode.
        if (SdkCore.isFullyEnabled()) {
            if (app != null) {
                app.addListener(new ExtendedActivityListener(this));
            }
            this.trackerContext.getEventSource().addListener(new TrackerEventListener(this));
        }
        if (flag != 0) {
            FlowCounter.count++;
        }
    }

    /**
     * The flag is passed into ApplyChangesTask: the constructor passes false and resetViews passes
     * true.
     */
    void postUpdate(boolean async) {
        this.executor.runTracked(new ApplyChangesTask(this, async));
    }

    /**
     * Returns an empty array for a disallowed activity. Otherwise it returns the activity's view
     * JSON first, then the JSON of every cached page view, including pages not tied to this
     * activity.
     */
    public JSONArray describeActivity(Activity activity) {
        int flag = TaskRunner.controlFlag;
        this.executor.checkActivity(activity);
        this.executor.checkState();
        JSONArray result = new JSONArray();
        if (isActivityAllowed(activity)) {
            result.put(getActivityView(activity).toJson());
            for (TrackedView view : this.pageViews.values()) {
                result.put(view.toJson());
                if (flag != 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Memoized per activity: the first call builds the view with the shared assigner and caches
     * it, and later calls return that same instance.
     */
    final TrackedView getActivityView(Activity activity) {
        this.executor.checkActivity(activity);
        this.executor.checkState();
        TrackedView result = this.activityViews.get(activity);
        if (result != null) {
            return result;
        }
        result = TrackedView.forActivity(activity, this.assigner, this.trackerContext);
        this.activityViews.put(activity, result);
        return result;
    }

    TrackedView getPageView(Activity activity, PageKey page, View root) {
        this.executor.checkState();
        TrackedView result = this.pageViews.get(page);
        if (result != null) {
            return result;
        }
        result = TrackedView.forPage(page, activity, root, this.assigner, this.trackerContext);
        this.pageViews.put(page, result);
        return result;
    }

    final TrackedView getObjectView(Object key, View root, Integer index) {
        this.executor.checkState();
        TrackedView result = this.objectViews.get(key);
        if (result != null) {
            return result;
        }
        result = TrackedView.forObject(key, root, index, this.assigner, this.trackerContext);
        this.objectViews.put(key, result);
        return result;
    }

    /**
     * Targets are resolved once per activity. Only that first resolution attaches them to the
     * ConfigStore, so cache hits never attach twice.
     */
    final List<ReflectedClass> getActivityTargets(Activity activity) {
        this.executor.checkActivity(activity);
        this.executor.checkState();
        List<ReflectedClass> result = this.activityViews.getList(activity);
        if (result != null) {
            return result;
        }
        result = TargetResolver.resolve(messages[0], activity.getClass(), null);
        this.activityViews.putList(activity, result);
        this.configStore.attachTargets(result);
        return result;
    }

    List<ReflectedClass> getPageTargets(Activity activity, PageKey page) {
        this.executor.checkState();
        List<ReflectedClass> result = this.pageViews.getList(page);
        if (result != null) {
            return result;
        }
        // Resolution uses the page target's class, with the activity's class as a second argument.
        result = TargetResolver.resolve(messages[5], page.getTarget().getClass(), activity.getClass());
        this.pageViews.putList(page, result);
        this.configStore.attachTargets(result);
        return result;
    }

    List<ReflectedClass> getObjectTargets(Object object, Integer id) {
        this.executor.checkState();
        List<ReflectedClass> result = this.objectViews.getList(object);
        if (result != null) {
            return result;
        }
        // Unlike the activity and page cases, the object id is passed as a fourth argument.
        result = TargetResolver.resolve(messages[4], object.getClass(), null, id);
        this.objectViews.putList(object, result);
        this.configStore.attachTargets(result);
        return result;
    }

    /**
     * Returns the target object of each cached page key, not the PageKey itself.
     */
    public List<Object> getPageKeys() {
        int flag = TaskRunner.controlFlag;
        List<Object> result = new ArrayList<>();
        for (PageKey page : this.pageViews.keys()) {
            result.add(page.getTarget());
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Views are listed in a fixed order: activities first, then pages, then objects.
     */
    final List<TrackedView> getAllViews() {
        List<TrackedView> result = new ArrayList<>();
        result.addAll(this.activityViews.values());
        result.addAll(this.pageViews.values());
        result.addAll(this.objectViews.values());
        return result;
    }

    final void resetViews() {
        // Must be called on the dispatcher's thread; the update itself is then posted as an async
        // update.
        this.executor.assertOnThread();
        postUpdate(true);
    }

    final List<DataItem> getRules() {
        LocalState state = this.configStore.getState();
        // Returns a fresh empty list while the ConfigStore has no state.
        return state == null ? new ArrayList<DataItem>() : state.getItems();
    }

    final void postDeferredUpdate() {
        this.executor.runOnUi(new DelegateRunTask(this));
    }

    final void refresh() {
        for (TrackedView view : getAllViews()) {
            view.refresh();
        }
    }

    /**
     * The identifier is set even when reading the item array fails. A missing or non-array entry
     * makes getJSONArray throw JSONException, which is logged and skips the fetch, but
     * imageListener.update still runs afterwards.
     */
    void applyActivityConfig(Activity activity, JSONObject config) {
        this.executor.checkActivity(activity);
        this.executor.checkState();
        this.imageListener.setIdentifier(config.optString(messages[1]));
        try {
            List items = DataItem.fromJson(config.getJSONArray(messages[2]));
            // The applied version is captured before the fetch starts, so ApplyCallback receives
            // the version that was current when the request was made.
            Integer appliedVersion = this.assigner.getAppliedVersion();
            this.imageLoader.resolveAndFetch(items, new ApplyCallback(this, appliedVersion, items));
        } catch (JSONException e) {
            Logger.warn(TAG, messages[3], e);
        }
        this.imageListener.update();
    }

    void applyConfig(JSONObject config) {
        this.imageListener.applyConfig(config);
    }

    /**
     * Each call adds a new layout listener and a new scroll listener to the root's
     * ViewTreeObserver. A null observer skips both, and a null view skips assignment.
     */
    void attachListeners(TrackedView view, View root) {
        this.executor.checkState();
        ViewTreeObserver observer = root.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new LayoutChangeListener(this));
            observer.addOnScrollChangedListener(new ScrollChangeListener(this));
        }
        if (view != null) {
            view.assign(this.assigner);
        }
        this.imageListener.update();
    }

    final void flush() {
        this.imageListener.update();
    }

    void onActivityStarted(Activity activity) {
        // The activity is attached to the dispatcher before ActivityStartTask is posted.
        this.executor.attach(activity);
        this.executor.runTracked(new ActivityStartTask(this));
    }

    final void releaseActivityViews(Activity activity) {
        // Releases targets only if they were resolved for this activity; the cached view is left
        // in place.
        List<ReflectedClass> views = this.activityViews.getList(activity);
        if (views != null) {
            this.configStore.releaseTargets(views);
        }
    }

    final void notifyActivityStopped(Activity activity) {
        this.executor.detach(activity);
    }

    void recordObjectActivity(Object object, Activity activity) {
        // Stores whether the activity was allowed at the moment of recording; later changes to
        // filtering are not reflected.
        this.enabledMap.put(object, isActivityAllowed(activity));
    }

    void detachObject(Object object) {
        List<ReflectedClass> targets = this.objectViews.getList(object);
        if (targets != null) {
            // Objects are detached here through detachTargets, whereas releaseObject uses
            // releaseTargets on the same list.
            this.configStore.detachTargets(targets);
        }
    }

    void releaseObject(Object object) {
        List<ReflectedClass> targets = this.objectViews.getList(object);
        if (targets != null) {
            this.configStore.releaseTargets(targets);
        }
    }

    void attachObject(Object object, View root, Integer id) {
        this.executor.runOnUi(new AttachObjectTask(this, object, root, id));
    }

    void attachPageView(PageKey page, View root) {
        this.executor.runTracked(new AttachPageTask(this, page, root));
    }

    void detachPage(PageKey page) {
        List<ReflectedClass> targets = this.pageViews.getList(page);
        // Targets are released right away, while the rest of the detach work runs later in
        // DetachPageTask.
        if (targets != null) {
            this.configStore.releaseTargets(targets);
        }
        this.executor.runTracked(new DetachPageTask(this, page));
    }

    boolean isActivityAllowed(Activity activity) {
        return !this.filterEnabled || AndroidUtils.isExplicitlyEnabled(activity);
    }

    public CommandCallback getListener() {
        // Created on the first call and reused after that; the check is not synchronized.
        if (this.lazyListener == null) {
            this.lazyListener = new RunnerMessageListener(this);
        }
        return this.lazyListener;
    }
}
