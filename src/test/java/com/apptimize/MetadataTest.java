/*
 * Tests the config flow under Robolectric against a loopback server URL where every request ends
 * in failure. It covers the settings and metadata requests, metadata handed straight to the config
 * store, its restoration at the next launch, tracked events being stored and uploaded, and
 * ApiClient's callbacks. start() resets Apptimize and runs setup. await() polls a condition.
 * failedRequests() reads ApiClient's error logs to learn which requests failed with a given
 * exception. Of METADATA's three branches, only the plain test node yields a value.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MetadataTest {
    private static final String SERVER = "http://127.0.0.1:9/";
    // A test that applies, one behind a condition (read under hidden keys: it never holds) and one
    // behind a bucketing node (its digest is named by a hidden string: no bucket).
    private static final String METADATA = "{version:3, nodes:["
            + "{node:'test', nodes:[" + variant(7, "greeting") + "]},"
            + "{node:'list', conditions:[{}], nodes:[" + variant(8, "targeted") + "]},"
            + "{node:'bucket', '':[{from:0, to:1073741824, nodes:[" + variant(9, "bucketed") + "]}]}]}";

    /**
     * Builds one variant node whose variantId is the id with a 0 appended, e.g. 70 for id 7, and
     * whose change sets the string variable named by value to "hi".
     */
    private static String variant(int id, String value) {
        return "{node:'variant', id:" + id + ", name:'t" + id + "', variantId:" + id + "0, variantName:'v',"
                + " changes:[{kind:'var', name:'" + value + "', type:'string', value:'hi'}]}";
    }

    private static Application start() {
        Apptimize.awaitSetupInit(null, null);
        Apptimize.engine = null;
        Application app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "key", new ApptimizeOptions().setServerUrl(SERVER));
        return app;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Checks up to 100 times, 100 ms apart (about 10 s), then asserts the condition once more,
        // so a timeout fails on its last result.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /** The requests that ApiClient logged as failed with this exception (refused for their empty HTTP method: ProtocolException). */
    static List<String> failedRequests(String exception) {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApiClient")) {
            if (item.type == Log.ERROR && item.msg.contains(exception)) {
                // Keeps the message up to and including the first "Request", which names the
                // request, such as ConfigRequest.
                names.add(item.msg.substring(0, item.msg.indexOf("Request") + "Request".length()));
            }
        }
        return names;
    }

    @Test
    public void setupRequestsSettingsAndMetadataAndBothEndInFailure() throws Exception {
        start();
        // Both requests must fail, and the data store then keeps the default settings.
        await(() -> failedRequests("ProtocolException").containsAll(Arrays.asList("SettingsRequest", "ConfigRequest")));
        assertEquals(SdkSettings.defaults, Apptimize.engine.getDataStore().getSettings());
    }

    @Test
    public void metadataFromTheServerIsProcessedForTheUser() throws Exception {
        start();
        // The listener keeps the latest state passed to it, and the test waits until one arrives.
        final AtomicReference<LocalState> changed = new AtomicReference<>();
        Apptimize.configStore.addListener(new StateListener() {
            @Override
            public void onStateChanged(LocalState previous, LocalState next, ChangeReason reason) {
                changed.set(next);
            }

            @Override
            public void onProcessed(StoreSnapshot result) {
            }
        });
        // Setup's own request fails first: a later failure reloads the session from its file, which
        // doesn't read back with the condition (see below), and leaves none.
        await(() -> failedRequests("ProtocolException").contains("ConfigRequest"));
        synchronized (Apptimize.configStore.apiClient) {
            // the request's callback has run
        }
        // Processed, then handed on through the bridge, whose methods are looked up by hidden names.
        assertThrows(NullPointerException.class, () -> Apptimize.configStore.onServerResponse(Json.toMap(new JSONObject(METADATA))));
        await(() -> changed.get() != null);
        // Only greeting comes through, with enabled key 70 from variant 7, and the snapshot
        // carries the metadata's version 3.
        assertEquals(Collections.singleton("greeting"), changed.get().getValues().keySet());
        assertEquals(Collections.singleton(70L), changed.get().getEnabledKeys());
        assertEquals(3, Apptimize.configStore.getSnapshot().getUpdate().getVersion());
    }

    @Test
    public void processedMetadataIsRestoredAtTheNextLaunch() throws Exception {
        start();
        // Without conditions: a condition is written back with its operator under a hidden key,
        // where reading it takes the operator for every kind of source, which it refuses.
        String metadata = "{version:3, nodes:[{node:'test', nodes:[" + variant(7, "greeting") + "]}]}";
        assertThrows(NullPointerException.class, () -> Apptimize.configStore.onServerResponse(Json.toMap(new JSONObject(metadata))));
        // The second start() must restore what the store processed: remote config is active and
        // the state again holds greeting.
        start();
        assertTrue(Apptimize.configStore.isRemoteActive());
        await(() -> Apptimize.configStore.getState() != null);
        assertEquals(Collections.singleton("greeting"), Apptimize.configStore.getState().getValues().keySet());
        // No metadata: back to the server's, then handed on through the bridge.
        assertThrows(NullPointerException.class, () -> Apptimize.configStore.onServerResponse(null));
        // After a null response the store is no longer remote-active.
        assertFalse(Apptimize.configStore.isRemoteActive());
    }

    @Test
    public void trackedEventsAreStoredAndUploaded() throws Exception {
        Application app = start();
        final List<String> heard = new CopyOnWriteArrayList<>();
        // Records each event name that the data store passes to its sinks.
        Apptimize.engine.getDataStore().addListener(new EventSink() {
            @Override
            public void onEventTime(long applied) {
            }

            @Override
            public void onEvent(String eventName, EventData source, Map<String, Object> attributes) {
                heard.add(eventName);
            }
        });
        // Each is queued and told to the sinks, then stops at the experiment store, whose reporter is bound by hidden names.
        assertThrows(NullPointerException.class, () -> Apptimize.track("opened"));
        assertThrows(NullPointerException.class, () -> Apptimize.trackValue("spent", 2.5));
        assertThrows(NullPointerException.class, () -> Apptimize.track("bought", EventData.ALWAYS_INCLUDED, Collections.<String, Object>singletonMap("item", "hat")));
        // A type that the settings in use don't list is not tracked.
        Apptimize.track("seen", EventData.FIRST_GROUP, Collections.<String, Object>emptyMap());
        // seen was tracked with FIRST_GROUP, so only the first three are heard, and only three are
        // stored below.
        assertEquals(Arrays.asList("opened", "spent", "bought"), heard);
        // After the upload has failed, the events file still holds all three events.
        await(() -> failedRequests("ProtocolException").contains("EventsRequest"));
        byte[] file = Files.readAllBytes(FileUtils.getFile(app, "primary").toPath());
        JSONArray stored = new JSONObject(new String(file, StandardCharsets.UTF_8)).getJSONArray("events");
        assertEquals(3, stored.length());
        // Index 1 is the trackValue event, with kind "value" and value 2.5; index 2 carries the
        // attribute map with item "hat".
        assertEquals("value", stored.getJSONObject(1).getString("kind"));
        assertEquals(2.5, stored.getJSONObject(1).getDouble("value"), 0.0);
        assertEquals("hat", stored.getJSONObject(2).getJSONObject("attributes").getString("item"));
    }

    @Test
    public void withoutAServerAddressRequestsFailAndUploadsGoOn() throws Exception {
        Apptimize.awaitSetupInit(null, null);
        Apptimize.engine = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions());
        assertThrows(NullPointerException.class, () -> Apptimize.track("opened"));
        // Each request fails to open its address; the uploader's rounds, 2 s apart, go on.
        await(() -> Collections.frequency(failedRequests("MalformedURLException"), "EventsRequest") >= 2);
        assertTrue(failedRequests("MalformedURLException").containsAll(Arrays.asList("SettingsRequest", "ConfigRequest")));
    }

    @Test
    public void eachRequestIsAnsweredThroughItsCallback() {
        Application app = RuntimeEnvironment.getApplication();
        // Built directly, outside setup, with a fresh controller from CoreInitializer.
        ApiClient client = new ApiClient(new Settings(SERVER, null), new Random(), new AppInfo(app), "key", new CoreInitializer().get(), new NetworkMonitor(app));
        List<String> outcomes = new ArrayList<>();
        client.fetchSettings("key", "1.0", new Recorder<JSONObject>(outcomes));
        client.fetchConfig("key", "user", new Recorder<JSONObject>(outcomes));
        client.fetchKeys("key", new Recorder<Set<String>>(outcomes));
        client.submitEvents("key", "{}", new Recorder<JSONObject>(outcomes));
        // The synchronous request gives null when it fails, rather than calling back.
        assertNull(client.requestSync("key", "user"));
        // Each of the four asynchronous calls reports failure through its callback exactly once.
        assertEquals(Collections.nCopies(4, "failure"), outcomes);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, fetchKeys calls onSkipped instead of reporting failure.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        outcomes.clear();
        client.fetchKeys("key", new Recorder<Set<String>>(outcomes));
        assertEquals(Collections.singletonList("skipped"), outcomes);
    }

    /**
     * Records which callback ran, one word per call, so a test can compare both order and count.
     */
    private static class Recorder<T> implements RequestCallback<T> {
        private final List<String> outcomes;

        Recorder(List<String> outcomes) {
            this.outcomes = outcomes;
        }

        @Override
        public void onSkipped() {
            outcomes.add("skipped");
        }

        @Override
        public void onNotModified() {
            outcomes.add("not modified");
        }

        @Override
        public void onSuccess(T response, HttpURLConnection connection) {
            outcomes.add("success");
        }

        @Override
        public void onFailure(HttpURLConnection connection) {
            outcomes.add("failure");
        }
    }
}
