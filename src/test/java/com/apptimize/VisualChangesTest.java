package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VisualChangesTest {
    public static class Screen extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout root = new LinearLayout(this);
            TextView label = new TextView(this);
            label.setText("hello");
            root.addView(label);
            root.addView(new ImageView(this));
            setContentView(root);
        }
    }

    private ActivityController<Screen> screen;

    @Before
    public void startScreen() {
        Apptimize.awaitSetupInit(null, null);
        Apptimize.engine = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl("http://127.0.0.1:1"));
        Apptimize.awaitSetupInit(null, null);
        screen = Robolectric.buildActivity(Screen.class).setup();
        ShadowLooper.idleMainLooper();
    }

    // Runs the task on the UI thread with the activity the UI dispatcher tracks, as the pairing tasks do.
    private static JSONArray describe() {
        final JSONArray[] out = new JSONArray[1];
        Apptimize.uiDispatcher.dispatch(new ActivityTask() {
            @Override
            void runOn(Activity activity) {
                out[0] = Apptimize.taskRunner.describeActivity(activity);
            }
        });
        ShadowLooper.idleMainLooper();
        return out[0];
    }

    // The path of keys that the tracked tree gives the view: the activity's, then one per view from the decor view down.
    private static JSONArray pathOf(View view) {
        JSONArray path = ReflectedClass.listToJson(TargetResolver.resolve(TaskRunner.messages[0], Screen.class, null));
        List<View> chain = new ArrayList<>();
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            chain.add(0, v);
        }
        for (View v : chain) {
            Integer index = v.getParent() instanceof ViewGroup ? ((ViewGroup) v.getParent()).indexOfChild(v) : null;
            path.put(ReflectionCache.lookup(v.getClass(), ViewNode.lookupStrings[11], index).toJson());
        }
        return path;
    }

    private static JSONObject change(View view, String name, Object value) {
        return new JSONObject().put("path", pathOf(view)).put("changes",
                new JSONArray().put(new JSONObject().put("name", name).put("value", value)));
    }

    private ViewGroup content() {
        return (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startedActivityIsTrackedAndDescribed() {
        assertEquals(1, Apptimize.taskRunner.getAllViews().size());
        JSONArray described = describe();
        assertEquals(1, described.length());
        // Each key of the view's JSON is a hidden (empty) string: the last put, the readable properties, is what stays.
        JSONArray properties = described.getJSONObject(0).getJSONArray("");
        assertTrue(properties.length() > 0);
    }

    @Test
    public void previewedChangeIsAppliedToTheMatchingView() throws Exception {
        TextView label = (TextView) content().getChildAt(0);
        // The dashboard's preview command: the change list sits under the command's (hidden, empty) key.
        Apptimize.taskRunner.getListener().onUpdate(new JSONObject().put("", new JSONArray().put(change(label, "text", "changed"))));
        ShadowLooper.idleMainLooper();

        assertEquals("changed", label.getText().toString());
        ViewPropertyReader reader = new ViewPropertyReader();
        ViewTextHooks.register(reader);
        assertEquals("changed", reader.resolve(label, "text").read(label));

        // A change list without the change puts the view's own value back.
        Apptimize.taskRunner.getListener().onUpdate(new JSONObject().put("", new JSONArray()));
        ShadowLooper.idleMainLooper();
        assertEquals("hello", label.getText().toString());
    }

    private static JSONObject variant(int id, JSONObject item) {
        return new JSONObject().put("node", "variant").put("id", id).put("name", "t" + id).put("variantId", id * 10).put("variantName", "v")
                .put("changes", new JSONArray().put(new JSONObject().put("kind", "items").put("item", item)));
    }

    @Test
    public void processedMetadataChangesTheViewsOfTheEnrolledVariantAndOfTheRulesThatHold() throws Exception {
        TextView label = (TextView) content().getChildAt(0);
        ImageView image = (ImageView) content().getChildAt(1);
        Set<String> run = new CopyOnWriteArraySet<>();
        Apptimize.addOnExperimentRunListener((test, variant, first) -> run.add(test));
        // A variant that applies, one behind a condition (read under hidden keys: it never holds), one
        // behind a bucketing node (its digest is named by a hidden string: no bucket), and a rule that holds.
        JSONObject metadata = new JSONObject().put("version", 1).put("nodes", new JSONArray()
                .put(new JSONObject("{node:'test'}").put("nodes", new JSONArray().put(variant(7, change(label, "text", "enrolled")))))
                .put(new JSONObject("{node:'list', conditions:[{}]}").put("nodes", new JSONArray().put(variant(8, change(label, "hint", "targeted")))))
                .put(new JSONObject("{node:'bucket'}").put("", new JSONArray().put(new JSONObject("{from:0, to:1073741824}")
                        .put("nodes", new JSONArray().put(variant(9, change(image, "rotation", 90))))))))
                .put("assignmentRules", new JSONArray().put(new JSONObject().put("item", change(image, "alpha", 0.5))));
        // Setup's own metadata request fails first: its failure would reload the session from its file.
        MetadataTest.await(() -> MetadataTest.failedRequests("ProtocolException").contains("ConfigRequest"));
        synchronized (Apptimize.configStore.apiClient) {
            // the request's callback has run
        }
        // Processed, then handed on through the bridge, whose methods are looked up by hidden names.
        assertThrows(NullPointerException.class, () -> Apptimize.configStore.onServerResponse(Json.toMap(metadata)));
        MetadataTest.await(() -> {
            ShadowLooper.idleMainLooper();
            return run.contains("t7");
        });
        assertEquals("enrolled", label.getText().toString());
        assertNull(label.getHint());
        assertEquals(0.5f, image.getAlpha(), 0f);
        assertEquals(0f, image.getRotation(), 0f);
        assertEquals(Collections.singleton("t7"), run);
    }

    @Test
    public void detachedPageIsReleased() {
        FrameLayout pageRoot = new FrameLayout(screen.get());
        content().addView(pageRoot);
        PageKey page = new PageKey(new Object());
        Apptimize.uiDispatcher.runTracked(new Callback() {
            @Override
            public void run() {
                Apptimize.taskRunner.trackerContext.onPageViewAttached(page, pageRoot);
            }
        });
        assertEquals(2, Apptimize.taskRunner.getAllViews().size());
        assertEquals(2, describe().length());

        Apptimize.taskRunner.trackerContext.onPageDetached(page);
        assertEquals(1, Apptimize.taskRunner.getAllViews().size());
        assertEquals(1, describe().length());
    }

    @Test
    public void imageLoaderResolvesCachesAndHandsOnAnImage() throws Exception {
        ImageLoader loader = Apptimize.imageLoader;
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        URI uri = file.toURI();
        ImageView image = (ImageView) content().getChildAt(1);
        List<DataItem> items = DataItem.fromJson(new JSONArray().put(change(image, "image", uri.toString())));
        final boolean[] ran = new boolean[1];
        loader.resolveAndFetch(items, new BaseTask() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        // Resolved but not loaded: the schemes the loader fetches are hidden (empty) strings, so no fetch
        // starts, nothing is left pending and the callback runs.
        ShadowLooper.idleMainLooper();
        assertTrue(ran[0]);
        assertFalse(loader.isCached(items));

        // Its downloader, as the loader would start it for this first generation.
        loader.downloader.download(uri, 1);
        for (int i = 0; i < 100 && !loader.isCached(items); i++) {
            Thread.sleep(20);
        }
        assertTrue(loader.isCached(items));
        assertNotNull(loader.downloader.getCachedBitmap(uri));

        ViewPropertyReader reader = new ViewPropertyReader();
        LoaderPropertyHooks.register(reader, loader.getResources(), loader);
        reader.resolve(image, "image").apply(image, uri.toString());
        assertEquals(uri.toString(), reader.resolve(image, "image").read(image));
    }

    @Test
    public void stateListWrapperStopsAtItsHiddenMethodNames() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(1));
        StateListDrawableWrapper wrapper = new StateListDrawableWrapper(null, states, Collections.singletonList(new int[] {android.R.attr.state_pressed}));
        final List<Drawable> loaded = new ArrayList<>();
        wrapper.loadInto(new Target() {
            @Override
            public void add(Drawable drawable) {
                loaded.add(drawable);
            }
        });
        assertTrue(loaded.isEmpty());
        try {
            wrapper.mergeWith(new StateListDrawableWrapper(null, states, Collections.<int[]>emptyList()));
            fail();
        } catch (ReflectionException expected) {
        }
        assertSame(states, new StateListDrawableWrapper(null, states, Collections.<int[]>emptyList()).mergeWith(wrapper));
    }
}
