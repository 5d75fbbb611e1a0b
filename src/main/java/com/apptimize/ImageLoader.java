/*
 * Turns data items into image URIs and loads those images as drawables, signalling a task once a
 * batch is ready. resolveUris runs each named JSON value through its adapter into the shared store
 * and reads the collected URIs back. fetchUris then starts a new generation and requests every URI
 * not already in bitmaps, either from the listener or from the downloader. Results arrive through
 * onBitmapLoaded, which stores the drawable, clears the URI from pending and calls notifyIfDone.
 * notifyIfDone enqueues NotifyTask only for the current generation once nothing is pending. The
 * methods that touch this shared state are synchronized on the instance.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads images by URI and keeps them as drawables.
 */
public class ImageLoader implements Experiment, ImageCallback {
    static final String TAG = ImageLoader.class.getSimpleName();

    private final Context appContext;

    private final UiDispatcher scheduler;

    final LifecycleController lifecycle;

    /** Loaded drawables by their URI */
    Map<URI, Drawable> bitmaps = new HashMap<URI, Drawable>();

    /** Reverse map of URI's by drawable */
    Map<Drawable, URI> uriByDrawable = new WeakHashMap<Drawable, URI>();

    /** URIs still being loaded */
    private Set<URI> pending = new HashSet<URI>();
    /** Generation in which each URI was requested */
    private Map<URI, Integer> generationByUri = new HashMap<URI, Integer>();

    /**
     * Holds tasks by generation. fetchUris clears it and then stores one task under the new
     * generation, so only the latest request's task is kept.
     */
    Map<Integer, List<BaseTask>> callbacks = new ConcurrentHashMap<Integer, List<BaseTask>>();

    /**
     * Receives URIs from storeBitmap and registerUri, raw bytes from handleImageJson, and is
     * marked complete whenever a generation finishes.
     */
    final MemoryCache cache = new MemoryCache(this);

    /** Current download generation number */
    private int generation = 0;

    /**
     * Asked to supply images for the listener scheme. If it is null, such a URI stays in pending
     * and notifyIfDone enqueues nothing for that generation.
     */
    ImageListener listener;

    /** Image downloader */
    final ContextInfo downloader;

    /** Collects the URIs of resolved image values */
    private SessionStore store;

    /** Adapters by allowed name */
    private Map<String, Adapter> adapters;

    /**
     * The lifecycle hooks here do nothing.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Reports 0 whatever images are loaded.
     */
    @Override
    public long computeChecksum() {
        return 0;
    }

    /**
     * ALLOWED_NAMES is assigned in the static block at the end of the class; static initializers
     * run in textual order during class init, so it is set before any call can reach here.
     */
    public static boolean isAllowed(String name) {
        return ALLOWED_NAMES.contains(name);
    }

    /**
     * Table of log messages and scheme names, built once during class initialization and read by
     * index throughout the class.
     */
    private static final String[] strings;

    static {
        // Each entry is XOR-encoded with a repeating five-character key
        String[] encoded = {
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""};
        char[] key = {85, 126, 4, 50, 56};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                // Each character is XORed with key[k % 5], so the key repeats every five
                // characters.
                chars[k] = (char) (chars[k] ^ key[k % 5]);
            }
            strings[n] = new String(chars).intern();
        }
    }

    /**
     * Filled as an unmodifiable set in the last static block and used both for isAllowed and to
     * build one adapter per name.
     */
    private static final Set<String> ALLOWED_NAMES;

    /**
     * Parses the string and adds the URI to the cache without loading anything; an unparsable
     * string is only logged.
     */
    private void registerUri(final String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.debug(TAG, strings[24], e);
        }
        if (uri != null) {
            cache.add(uri);
        }
    }

    /**
     * Requires the controller's thread, then fetches the single URI as a new generation with a
     * LoadCompleteTask. The new generation drops any task still waiting from an earlier fetch.
     */
    private void loadUri(final String uriString) {
        this.lifecycle.getController().checkThread();
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.debug(TAG, strings[0], e);
        }
        if (uri != null) {
            List<URI> uris = new LinkedList<URI>();
            uris.add(uri);
            fetchUris(uris, new LoadCompleteTask(this));
        }

    }

    public ImageLoader(final Context context, final UiDispatcher scheduler, final ExecutorService executors, final NetworkMonitor networkMonitor, final LifecycleController lifecycle) {
        // Keeps the application context rather than the given one; getResources and storeBitmap
        // read resources from it.
        this.appContext = context.getApplicationContext();
        this.scheduler = scheduler;
        this.lifecycle = lifecycle;

        // If either method lookup fails, the failure is logged and that tracker and any assigned
        // after it stay null.
        try {
            dataTracker = new BridgeBuilder(this).register(strings[16],
                    ImageLoader.class.getDeclaredMethod("", String.class)).build(lifecycle.getController());
            bindingTracker = new BridgeBuilder(this).register(strings[14],
                    ImageLoader.class.getDeclaredMethod("", String.class)).build(lifecycle.getController());
        } catch (NoSuchMethodException e) {
            Logger.fatal(TAG, strings[15], e);
        }

        // Set up downloader
        downloader = new ContextInfo(new DownloadCallback(this), context, executors, networkMonitor, cache);

        // The store is created before the adapters because each allowed name is mapped to
        // Adapter.forStore(store). That mapping ties all of them to the store that resolveUris
        // reads URIs back from.
        store = new SessionStore(this);
        adapters = new HashMap<String, Adapter>();

        for (String allowed : ALLOWED_NAMES) {
            adapters.put(allowed, Adapter.forStore(this.store));
        }

    }

    public Resources getResources() {
        return appContext.getResources();
    }

    public void setListener(final ImageListener listener) {
        this.listener = listener;
    }

    DataTracker dataTracker;
    DataTracker bindingTracker;

    /**
     * Checks the value's runtime class against the adapter's value type before casting. A mismatch
     * throws JSONException, which lets the caller try a type-specific binding instead.
     */
    private static <T> void applyValue(final Adapter<T> binding, final Object jValue) throws JSONException {
        Logger.verbose(TAG, strings[25] + binding + strings[27] + jValue);
        if (binding.getValueType().isInstance(jValue)) {
            binding.setValue(binding.getValueType().cast(jValue));
        } else {
            throw new JSONException(strings[26] + jValue);
        }
    }

    /**
     * Clears the store, then applies each JsonResponse whose name has an adapter, and returns the
     * URIs the store gathered. Other entry kinds and unknown names are skipped.
     */
    private synchronized List<URI> resolveUris(final List<DataItem> items) {
        List<ChangeEntry> changeEntries = DataItem.collectEntries(items);
        store.clear();
        try {
            for (ChangeEntry c : changeEntries) {
                if (c instanceof JsonResponse) {
                    JsonResponse jsonResponse = (JsonResponse) c;
                    if (adapters.containsKey(jsonResponse.getName())) {
                        Adapter adapter = adapters.get(jsonResponse.getName());
                        try {
                            applyValue(adapter, jsonResponse.getValue());
                        } catch (JSONException e) {
                            // Fall back to a binding for the value's type
                            Adapter binding = adapter.bindingFor(jsonResponse.getTypeName());
                            if (binding != null) {
                                // A JSONException from this fallback escapes the inner catch and
                                // is caught by the outer one. That ends the loop, so later entries
                                // are not applied, though URIs gathered so far are still returned.
                                applyValue(binding, jsonResponse.getValue());
                            } else {
                                Logger.debug(TAG, strings[8], e);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            Logger.debug(TAG, strings[9], e);
        } catch (UnsupportedTypeException e) {
            Logger.debug(TAG, strings[9], e);
        }
        Logger.verbose(TAG, strings[10] + store.getUris());
        return store.getUris();
    }

    /**
     * With no URIs, the callback runs at once on the calling thread and the generation is not
     * advanced.
     */
    public void resolveAndFetch(final List<DataItem> items, final BaseTask callback) {
        List<URI> uris = resolveUris(items);
        if (uris.isEmpty()) {
            callback.run();
            return;
        }
        fetchUris(uris, callback);
    }


    /** Wait until all images are downloaded and then schedule a task to run */
    private synchronized void fetchUris(final List<URI> uris, final BaseTask task) {
        // Bumping the generation and clearing pending and callbacks abandons the previous request.
        // Results tagged with an older generation still get stored, but notifyIfDone ignores them.
        generation++;
        pending.clear();
        callbacks.clear();
        for (URI uri : uris) {
            // URIs already holding a drawable are skipped and never become pending.
            if (!bitmaps.containsKey(uri)) {
                Logger.info(TAG, strings[22] + uri);
                pending.add(uri);

                String scheme = uri.getScheme();
                if (scheme.equals(strings[21])) {
                    // The listener is asked to supply the bitmap
                    if (listener != null) {
                        // The generation is recorded only on this path so that handleImageJson can
                        // look it up when the listener answers; the downloader receives the
                        // generation directly.
                        generationByUri.put(uri, generation);
                        listener.requestImage(uri);
                    }
                } else if (scheme.equals(strings[20]) || scheme.equals(strings[18])) {
                    downloader.download(uri, generation);
                } else if (scheme.equals(strings[17])) {
                    // URIs with this scheme are taken out of pending straight away and never
                    // loaded.
                    pending.remove(uri);
                } else {
                    Logger.warn(TAG, strings[19] + uri);
                    pending.remove(uri);
                }
            }
        }
        // The task is registered only after every URI has been dispatched.
        callbacks.put(generation, new ArrayList<BaseTask>());
        callbacks.get(generation).add(task);
        // Checking at once covers batches with nothing left to load. For example, if both URIs in
        // [a, b] are already in bitmaps, pending is empty and NotifyTask is enqueued immediately.
        notifyIfDone(generation);
    }

    /**
     * Returns early for stale generations: with generation at 3, a late result for generation 2
     * returns here. When pending is empty, it schedules NotifyTask for gen and marks the cache
     * complete.
     */
    private synchronized void notifyIfDone(final int gen) {
        if (gen != generation) {
            return;
        } // from old callback
        // if there are still pending URIs, we are not done yet
        if (pending.isEmpty()) {
            scheduler.enqueueSafely(new NotifyTask(this, gen));
            cache.markComplete();
        }
    }

    private synchronized void storeBitmap(URI uri, final Bitmap bitmap)
    { // From loaded URIs
        // Wraps the bitmap using the application's resources, then records it in both maps and
        // takes the URI out of pending. It does not check for completion itself.
        BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);
        cache.add(uri);
        bitmaps.put(uri, drawable);
        // Because uriByDrawable is a WeakHashMap, its entry can only go once nothing else refers
        // to the drawable; the bitmaps entry still holds it strongly.
        uriByDrawable.put(drawable, uri);
        pending.remove(uri);
    }

    final synchronized void onBitmapLoaded(URI uri, final Bitmap bitmap, final int gen) {
        Logger.debug(TAG, strings[7] + uri);
        // The bitmap is kept even when gen is stale; only the notification depends on gen.
        storeBitmap(uri, bitmap);
        notifyIfDone(gen);
    }

    private byte[] decodeData(final String data) throws IOException {
        // Accepts only data that starts with strings[11]. It drops the first strings[12].length()
        // characters before DataCodec.decode; any other data becomes an IOException that
        // handleImageJson logs.
        if (data.startsWith(strings[11])) {
            return DataCodec.decode(data.substring(strings[12].length()));
        } else {
            throw new IOException(strings[13] + data);
        }
    }

    /**
     * Reads the data and URI fields from a listener's reply, decodes the bytes to a bitmap and
     * caches the raw bytes under the URI.
     */
    public void handleImageJson(final JSONObject json) {
        try {
            final String data = json.getString(strings[2]);
            final byte[] bytes = decodeData(data);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            URI uri = new URI(json.getString(strings[5]));
            cache.put(uri, bytes);
            // The bitmap is delivered only for URIs that fetchUris recorded, using the generation
            // of their latest request; otherwise the reply is just logged.
            if (generationByUri.containsKey(uri)) {
                onBitmapLoaded(uri, bitmap, generationByUri.get(uri));
            } else {
                Logger.debug(TAG, strings[4] + uri);
            }
        } catch (JSONException e) {
            Logger.error(TAG, strings[6], e);
        } catch (IOException e) {
            Logger.error(TAG, strings[3], e);
        } catch (URISyntaxException e) {
            Logger.error(TAG, strings[1], e);
        }
    }

    @Override
    public void loadFor(final Update update, final BaseTask task) {
        resolveAndFetch(update.getItems(), task);
    }

    @Override
    public void preload(final Update update, final BaseTask task) {
        // Fills bitmaps only from the downloader's cache, with no network requests and no change
        // to the generation. It stops at the first missing URI, keeps those stored before it, and
        // then runs the task regardless.
        for (URI uri : resolveUris(update.getItems())) {
            Bitmap bitmap = downloader.getCachedBitmap(uri);
            if (bitmap == null) {
                Logger.warn(TAG, String.format(strings[23], uri));
                break;
            }
            storeBitmap(uri, bitmap);
        }
        task.run();
    }

    public VariableHandler createHandler() {
        return new ImageVariableHandler(this);
    }

    /**
     * Returns true only if every resolved URI already has a drawable, so it is also true when no
     * URIs resolve. Resolving refills the shared store as a side effect.
     */
    public synchronized boolean isCached(final List<DataItem> items) {
        for (URI uri : resolveUris(items)) {
            if (!bitmaps.containsKey(uri)) {
                return false;
            }
        }
        return true;
    }

    static {
        ALLOWED_NAMES = Collections.unmodifiableSet(new AllowedImageNames());
    }

    public static int flag;
}
