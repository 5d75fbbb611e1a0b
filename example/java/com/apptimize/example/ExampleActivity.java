/*
 * Calls the library's public methods once when the screen is created and prints each call's name
 * and result to standard output. onCreate runs a code-block test twice, the second time with an
 * override that forces a named variant, and then clears the override. It then reads dynamic
 * variables with defaults, sets and reads user identifiers and attributes, tracks events, and
 * registers listeners. Results go through print. Calls that return nothing go through call, which
 * prints "done" or the runtime exception thrown.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;
import com.apptimize.ApptimizeTestInfo;
import com.apptimize.EventData;
import com.apptimize.EventKind;

import java.util.Collections;

/**
 * The example app's screen: makes each public call of the library and prints what came back.
 */
public class ExampleActivity extends Activity {
    /** A code-block test with one variant. */
    public static class ButtonTest implements ApptimizeTest {
        /**
         * Set by whichever variant method the library invokes, and left null until one of them
         * runs.
         */
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        public void variation1() {
            ran = "variation1";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView label = new TextView(this);
        label.setText("Example");
        setContentView(label);

        ButtonTest test = new ButtonTest();
        // The same test object is reused for the second run, so the next print shows the variant
        // that the override chose.
        Apptimize.runTest("button test", test);
        print("runTest", test.ran);
        // Forces "variation1" for "button test". Passing null afterwards drops the override, so
        // the variable reads below run without it.
        Apptimize.setTestOverrides(Collections.singletonMap("button test", "variation1"));
        Apptimize.runTest("button test", test);
        print("runTest with a forced variant", test.ran);
        Apptimize.setTestOverrides(null);

        // Each getter is given a default. The printed value is whatever the library returns for
        // that name.
        print("getInteger", Apptimize.getInteger("count", 3));
        print("getDouble", Apptimize.getDouble("ratio", 0.5));
        print("getString", Apptimize.getString("greeting", "hello"));
        print("getBoolean", Apptimize.getBoolean("flag"));
        // The returned handle is what getValue reads. Its declared type is "int" and its default
        // is 1.
        ApptimizeVar<Integer> level = Apptimize.createVariable("level", "int", null, 1);
        print("getValue", Apptimize.getValue(level));

        Apptimize.setCustomerUserId("user-1");
        print("getCustomerUserId", Apptimize.getCustomerUserId());
        print("getApptimizeAnonUserId", Apptimize.getApptimizeAnonUserId());
        Apptimize.setTrackingId("tracking-1");
        print("getTrackingId", Apptimize.getTrackingId());
        // The CUSTOM kind is cleared before the bulk setter, so the second read shows only what
        // setUserAttributes put there.
        Apptimize.setUserAttribute(EventKind.CUSTOM, "plan", "gold");
        print("getUserAttributes", Apptimize.getUserAttributes(EventKind.CUSTOM));
        Apptimize.clearUserAttributes(EventKind.CUSTOM);
        Apptimize.setUserAttributes(EventKind.CUSTOM, Collections.<String, Object>singletonMap("plan", "silver"));
        print("getUserAttributes after setUserAttributes", Apptimize.getUserAttributes(EventKind.CUSTOM));
        Apptimize.clearUserAttributes(EventKind.CUSTOM);
        // This overload takes no kind, so the later read of the CUSTOM kind shows whether the
        // attribute landed under that kind.
        Apptimize.setUserAttributes(Collections.<String, Object>singletonMap("city", "Oslo"));
        print("getUserAttribute", Apptimize.getUserAttribute("city"));
        print("getUserAttributes after clear", Apptimize.getUserAttributes(EventKind.CUSTOM));

        // None of the track calls return a value, so call reports "done" or the runtime exception
        // that each one throws.
        call("track", () -> Apptimize.track("opened"));
        call("track with a value", () -> Apptimize.track("purchase", 9.99));
        call("trackValue", () -> Apptimize.trackValue("rating", 4.0));
        call("track with attributes", () -> Apptimize.track("shared", EventData.ALWAYS_INCLUDED, Collections.<String, Object>singletonMap("via", "mail")));

        // These two listeners are kept in locals because removing them needs the same instances
        // that were added.
        Apptimize.OnExperimentsProcessedListener processed = () -> print("onExperimentsProcessed", "called");
        Apptimize.MetadataStateChangedListener state = flags -> print("onMetadataStateChanged", flags);
        Apptimize.addOnExperimentRunListener((testName, variantName, firstRun) -> print("onExperimentRun", testName + " " + variantName + " " + firstRun));
        Apptimize.addOnTestRunListener(info -> print("onTestRun", info));
        Apptimize.addOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTestVariant(ApptimizeTestInfo info) {
                print("onEnrolledInTestVariant", info);
            }

            @Override
            public void onUnenrolledInTestVariant(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                print("onUnenrolledInTestVariant", reason);
            }
        });
        Apptimize.addOnExperimentsProcessedListener(processed);
        Apptimize.addMetadataStateChangedListener(state);
        // Removed right after they are added. The run, test-run and enrollment listeners stay
        // registered.
        Apptimize.removeOnExperimentsProcessedListener(processed);
        Apptimize.removeMetadataStateChangedListener(state);
        print("listeners", "added and removed");
        print("getTestInfo", Apptimize.getTestInfo());
        print("getInstantUpdateOrWinnerInfo", Apptimize.getInstantUpdateOrWinnerInfo());
        print("getRecordsById", Apptimize.getRecordsById());
        print("getMetadataStateFlags", Apptimize.getMetadataStateFlags());
    }

    // A call that returns nothing: prints what it threw, if anything.
    private static void call(String call, Runnable body) {
        // Only unchecked exceptions are caught. An Error propagates out of onCreate.
        try {
            body.run();
            print(call, "done");
        } catch (RuntimeException e) {
            print(call, e);
        }
    }

    /**
     * String concatenation turns a null result into the text "null" instead of failing.
     */
    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }
}
