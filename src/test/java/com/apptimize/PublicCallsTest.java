/*
 * Covers the public Apptimize calls that follow setup: code-block tests run by method name, typed
 * dynamic variables, user ids, attributes by kind, experiment info and listeners. start() clears
 * the engine, sets up again against a loopback server URL and drops any test overrides before each
 * test. process() builds server-style metadata with the variant() and value() string builders and
 * passes it to configStore.onServerResponse, and the tests then read the resulting state back
 * through the public calls.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The public calls after setup: code-block tests, dynamic variables, identity and attributes,
 * experiment info and listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    /**
     * Each runnable method records its name in ran; broken throws so the test can see that
     * exceptions propagate, and checked declares a checked exception.
     */
    public static class ButtonTest implements ApptimizeTest {
        final List<String> ran = new ArrayList<>();

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void variation1() {
            ran.add("variation1");
        }

        public void broken() {
            throw new IllegalStateException("broken");
        }

        public void checked() throws Exception {
            ran.add("checked");
        }
    }

    @Before
    public void start() {
        Apptimize.awaitSetupInit(null, null);
        Apptimize.engine = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl("http://127.0.0.1:1/"));
        Apptimize.setTestOverrides(null);
    }

    // Metadata as the server's answer hands it in. Its processing keeps the new state, then stops at
    // ConfigStore's bridge, which lookups of hidden method names leave null.
    private static void process(int version, String... variants) throws JSONException {
        // Keys are unquoted and strings single-quoted, which org.json's parser accepts; process(1,
        // v) builds {version:1,nodes:[{node:'test',nodes:[v]}]}.
        String json = "{version:" + version + ",nodes:[{node:'test',nodes:[" + String.join(",", variants) + "]}]}";
        try {
            Apptimize.configStore.onServerResponse(Json.toMap(new JSONObject(json)));
        } catch (NullPointerException bridgeIsNull) {
            // The state must be in place even though processing stopped early.
            assertNotNull(Apptimize.configStore.getState());
        }
    }

    private static String variant(long testId, long variantId, String test, String name, boolean instant, String... changes) {
        // For example, variant(7, 71, "t1", "v1", false) gives
        // {node:'variant',id:7,variantId:71,name:'t1',variantName:'v1',instantUpdateOrWinner:false,changes:[]}.
        return "{node:'variant',id:" + testId + ",variantId:" + variantId + ",name:'" + test + "',variantName:'" + name
                + "',instantUpdateOrWinner:" + instant + ",changes:[" + String.join(",", changes) + "]}";
    }

    private static String value(String key, String type, String subType, String value) {
        // subType is written only when it is non-null, and value goes in raw, so string values
        // must bring their own quotes, as in "'hi'".
        return "{kind:'value',name:'" + key + "',type:'" + type + (subType != null ? "',subType:'" + subType : "") + "',value:" + value + "}";
    }

    @Test
    public void codeBlockTestRunsBaselineForcedAndAssignedVariants() throws JSONException {
        ButtonTest test = new ButtonTest();
        // Before setup, forcing does nothing.
        SdkCore started = Apptimize.engine;
        Apptimize.awaitSetupInit(null, null);
        Apptimize.engine = null;
        // With the engine cleared the override is dropped, so the next two runs, before and after
        // the engine is restored, both run baseline.
        Apptimize.setTestOverrides(Collections.singletonMap("button test", "variation1"));
        Apptimize.runTest("button test", test);
        Apptimize.engine = started;
        Apptimize.runTest("button test", test);
        Apptimize.setTestOverrides(Collections.singletonMap("button test", "variation1"));
        Apptimize.runTest("button test", test);
        Apptimize.setTestOverrides(Collections.singletonMap("button test", "variation9"));
        // An override naming no method (variation9), a method declaring a checked exception
        // (checked) or another test all fall back to baseline, as the expected list shows.
        Apptimize.runTest("button test", test);
        Apptimize.setTestOverrides(Collections.singletonMap("button test", "checked"));
        Apptimize.runTest("button test", test);
        Apptimize.setTestOverrides(Collections.singletonMap("other test", "variation1"));
        Apptimize.runTest("button test", test);
        Apptimize.setTestOverrides(Collections.singletonMap("button test", "broken"));
        RuntimeException thrown = null;
        try {
            Apptimize.runTest("button test", test);
        } catch (IllegalStateException e) {
            thrown = e;
        }
        // The exception from the forced variant reaches the caller unchanged, and nothing is added
        // to ran.
        assertEquals("broken", thrown.getMessage());
        Apptimize.setTestOverrides(null);
        // Once overrides are cleared, the server's change for "//button test" assigns variation1,
        // the last entry in ran.
        process(1, variant(7, 71, "t1", "v1", false, "{kind:'test',name:'//button test',value:'variation1'}"));
        Apptimize.runTest("button test", test);
        assertEquals(Arrays.asList("baseline", "baseline", "variation1", "baseline", "baseline", "baseline", "variation1"), test.ran);
    }

    @Test
    public void variablesGiveDefaultsStoredValuesAndDefaultsOnMismatch() throws JSONException {
        Apptimize.awaitSetupInit(null, null);
        Apptimize.engine = null;
        ApptimizeVar<List<Object>> tags = Apptimize.createVariable("tags", "array", "string", Collections.<Object>singletonList("x"));
        // Before setup the variable gives its default.
        assertEquals(Collections.singletonList("x"), Apptimize.getValue(tags));
        start();
        // Creating the same name again after setup returns the same instance, and its null default
        // does not replace the first one.
        assertSame(tags, Apptimize.createVariable("tags", "array", "string", null));
        assertEquals(3, Apptimize.getInteger("count", 3));
        assertEquals(0.5, Apptimize.getDouble("ratio", 0.5), 0);
        assertEquals("hello", Apptimize.getString("greeting", "hello"));
        assertEquals(false, Apptimize.getBoolean("flag"));
        // Names take the form type/subType/name, as in "int//count" or "array/string/tags"; "size"
        // sent as a string and "list" with subtype int are the two mismatches, and "title" is
        // flagged default:true.
        process(1, variant(7, 71, "t1", "v1", false,
                value("int//count", "int", null, "42"), value("double//ratio", "double", null, "0.25"),
                value("string//greeting", "string", null, "'hi'"), value("boolean//flag", "boolean", null, "true"),
                value("array/string/tags", "array", "string", "['a','b']"),
                value("int//size", "string", null, "'big'"), value("array/string/list", "array", "int", "[1]"),
                "{kind:'value',name:'string//title',type:'string',value:'server',default:true}"));
        // Clearing the log first means that only the lookups below count toward the mismatches.
        ShadowLog.clear();
        assertEquals(42, Apptimize.getInteger("count", 3));
        assertEquals(0.25, Apptimize.getDouble("ratio", 0.5), 0);
        assertEquals("hi", Apptimize.getString("greeting", "hello"));
        assertEquals(true, Apptimize.getBoolean("flag"));
        assertEquals(Arrays.asList("a", "b"), Apptimize.getValue(tags));
        // A server value flagged default:true leaves the caller's own default in force.
        assertEquals("own", Apptimize.getString("title", "own"));
        assertEquals(5, Apptimize.getInteger("size", 5));
        ApptimizeVar<List<Object>> list = Apptimize.createVariable("list", "array", "string", null);
        // On a subtype mismatch the variable gives its own default, which here is null.
        assertNull(Apptimize.getValue(list));
        int mismatches = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBroadcaster")) {
            mismatches += item.msg.equals(ErrorCode.TYPE_MISMATCH.name()) ? 1 : 0;
        }
        assertEquals(2, mismatches);
    }

    @Test
    public void userIdsAreKeptAndAnonymousIdStaysAcrossARestart() {
        Apptimize.setCustomerUserId("user-1");
        assertEquals("user-1", Apptimize.getCustomerUserId());
        Apptimize.setTrackingId("tracking-1");
        assertEquals("tracking-1", Apptimize.getTrackingId());
        String anonymous = Apptimize.getApptimizeAnonUserId();
        assertNotNull(anonymous);
        assertEquals(anonymous, Apptimize.getApptimizeAnonUserId());
        Apptimize.awaitSetupInit(null, null);
        Apptimize.engine = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl("http://127.0.0.1:1/"));
        // Both the anonymous id and the customer id survive a fresh setup.
        assertEquals(anonymous, Apptimize.getApptimizeAnonUserId());
        assertEquals("user-1", Apptimize.getCustomerUserId());
        Apptimize.setCustomerUserId(null);
        assertNull(Apptimize.getCustomerUserId());
    }

    @Test
    public void attributesAreSetReadAndClearedByKind() {
        Apptimize.setUserAttribute(EventKind.CUSTOM, "plan", "gold");
        Apptimize.setUserAttribute(EventKind.ID, "crm", "c-9");
        Apptimize.setUserAttribute(EventKind.DEFAULT, "age", 30);
        assertEquals(Collections.singletonMap("plan", "gold"), Apptimize.getUserAttributes(EventKind.CUSTOM));
        assertEquals(30, Apptimize.getUserAttribute("age"));
        Apptimize.clearUserAttributes(EventKind.CUSTOM);
        assertTrue(Apptimize.getUserAttributes(EventKind.CUSTOM).isEmpty());
        assertEquals(Collections.singletonMap("crm", "c-9"), Apptimize.getUserAttributes(EventKind.ID));
        // Setting a null value removes the key from its kind.
        Apptimize.setUserAttribute(EventKind.ID, "crm", null);
        assertTrue(Apptimize.getUserAttributes(EventKind.ID).isEmpty());
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("city", "Oslo");
        attributes.put("qualified.city", "Bergen");
        attributes.put("custom.city", "Bergen");
        attributes.put("id.city", "Bergen");
        Apptimize.setUserAttributes(attributes);
        assertEquals("Oslo", Apptimize.getUserAttribute("city"));
        // Of the four keys set without a kind, only the plain "city" joins the DEFAULT attributes
        // alongside "age".
        assertEquals(new HashSet<>(Arrays.asList("age", "city")), Apptimize.getUserAttributes(EventKind.DEFAULT).keySet());
        Apptimize.setUserAttributes(EventKind.CUSTOM, Collections.<String, Object>singletonMap("a", 1));
        Apptimize.setUserAttributes(EventKind.CUSTOM, Collections.<String, Object>singletonMap("b", 2));
        // Setting a kind's attributes replaces the whole map for that kind, so "a" is gone.
        assertEquals(Collections.singletonMap("b", 2), Apptimize.getUserAttributes(EventKind.CUSTOM));
    }

    @Test
    public void experimentInfoGivesTheEnrolledVariants() throws JSONException {
        assertTrue(Apptimize.getTestInfo().isEmpty());
        // Variant 8 is an instant-update or winner variant: it appears in the winner info but not
        // in getTestInfo, while getRecordsById, keyed by variant id, holds both variants.
        process(1, variant(7, 71, "t1", "v1", false), variant(8, 81, "winner", "w", true));
        ApptimizeTestInfo info = Apptimize.getTestInfo().get("t1");
        assertEquals(Collections.singleton("t1"), Apptimize.getTestInfo().keySet());
        assertEquals(7, info.getTestId());
        assertEquals(71, info.getVariantId());
        assertEquals("v1", info.getVariantName());
        assertEquals("w", Apptimize.getInstantUpdateOrWinnerInfo().get("winner").getVariantName());
        assertEquals(Collections.singleton("winner"), Apptimize.getInstantUpdateOrWinnerInfo().keySet());
        assertEquals("t1", Apptimize.getRecordsById().get(71L).get("testName"));
        assertEquals(2, Apptimize.getRecordsById().size());
    }

    @Test
    public void listenersAreToldUntilRemoved() throws JSONException {
        final List<String> heard = new ArrayList<>();
        Apptimize.addOnExperimentRunListener((test, variant, first) -> heard.add("run " + test + " " + variant + " " + first));
        Apptimize.addOnTestRunListener(info -> heard.add("testRun " + info.getVariantName()));
        Apptimize.addOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTestVariant(ApptimizeTestInfo info) {
                heard.add("enrolled " + info.getVariantName());
            }

            @Override
            public void onUnenrolledInTestVariant(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                heard.add("unenrolled " + info.getVariantName() + " " + reason);
            }
        });
        Apptimize.OnExperimentsProcessedListener processed = () -> heard.add("processed");
        Apptimize.MetadataStateChangedListener state = flags -> heard.add("state " + flags);
        Apptimize.addOnExperimentsProcessedListener(processed);
        Apptimize.addMetadataStateChangedListener(state);
        String greeting = value("string//greeting", "string", null, "'hi'");
        process(1, variant(7, 71, "t1", "v1", false, greeting));
        // What the stopped processing would report.
        Apptimize.engine.getDataStore().onProcessed();
        // Two reads of the enrolled variable: the first reports first=true and the second false,
        // and each also fires the test-run listener.
        Apptimize.getString("greeting", "hello");
        Apptimize.getString("greeting", "hello");
        Apptimize.removeOnExperimentsProcessedListener(processed);
        Apptimize.removeMetadataStateChangedListener(state);
        // Version 2 moves test 7 to variant 72, so listeners hear VARIANT_CHANGED and then the new
        // enrollment; the removed listeners add no second "processed" or "state".
        process(2, variant(7, 72, "t1", "v2", false, greeting));
        Apptimize.engine.getDataStore().onProcessed();
        // Enrollment comes from processing, then the state flags and "processed" from onProcessed,
        // then the run events from the reads.
        assertEquals(Arrays.asList("enrolled v1", "state " + EnumSet.allOf(Apptimize.ApptimizeMetadataStateFlags.class), "processed",
                "run t1 v1 true", "testRun v1", "run t1 v1 false", "testRun v1",
                "unenrolled v1 VARIANT_CHANGED", "enrolled v2"), heard);
    }
}
