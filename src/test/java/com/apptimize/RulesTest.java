/*
 * Tests the rule engine under Robolectric: conditions, bucket configs and rollout sampling.
 * Conditions are evaluated against an EvaluationContext holding user attributes and device values,
 * and evaluate answers true, false or null when the condition is undecided. RolloutController
 * keeps static state that each initialize call replaces, so each assertion reads the state set by
 * the call just before it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The attributes feed AttributeValueSource; the device map, applied through withDevice,
     * supplies values such as appVersion for ContextValueSource.
     */
    private static EvaluationContext context(Map<String, Object> attributes, Map<String, Object> device) {
        return new EvaluationContext("user", "anon", attributes, null, null, null, SdkSettings.defaults, 0).withDevice(device);
    }

    // Conditions with sources and operators can't be read from JSON under the hidden keys: built as fromJson builds them.
    private static Condition condition(ValueType type, ValueSource source, Operator operator, Object value) throws Exception {
        // The five parameter types must match the declared constructor exactly; setAccessible lets
        // the test call it even if it isn't public, and the trailing null is the
        // LifecycleController.
        Constructor<Condition> constructor = Condition.class.getDeclaredConstructor(ValueType.class, ValueSource.class, Operator.class, Object.class, LifecycleController.class);
        constructor.setAccessible(true);
        return constructor.newInstance(type, source, operator, value, null);
    }

    @Test
    public void conditionsReadFromJsonUnderHiddenKeys() throws Exception {
        // Both maps are empty, so the first assertion can't rest on any attribute.
        EvaluationContext context = context(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        // No operator is found: the condition decides nothing.
        assertNull(Condition.fromJson(new JSONObject(), null).evaluate(context));
        // Every source is read from the one key: more than one source is refused.
        assertThrows(JSONException.class, () -> Condition.fromJson(new JSONObject("{'':'EQUALS'}"), null));
    }

    @Test
    public void conditionsEvaluateAgainstTheUsersContext() throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("age", 31);
        attributes.put("plan", "b");
        EvaluationContext context = context(attributes, Collections.<String, Object>singletonMap("appVersion", "1.2.3"));
        // older compares age 31 with the string "30" and holds; younger fails because 31 is not
        // less than 31; unknown names an attribute the user lacks, so it stays undecided.
        Condition older = condition(ValueType.VALUE, new AttributeValueSource("age"), Operator.GREATER_THAN, "30");
        Condition younger = condition(ValueType.VALUE, new AttributeValueSource("age"), Operator.LESS_THAN, 31);
        Condition unknown = condition(ValueType.VALUE, new AttributeValueSource("height"), Operator.EQUALS, 1);
        assertTrue(older.evaluate(context));
        assertFalse(younger.evaluate(context));
        assertNull(unknown.evaluate(context));
        // EQUALS matches "Hello" against "hello", so case is ignored here.
        assertTrue(condition(ValueType.VALUE, new StringValueSource("Hello"), Operator.EQUALS, "hello").evaluate(context));
        // IN_LIST finds "b" in a list that also holds an int; NOT_IN_LIST is false because "b" is
        // in its list.
        assertTrue(condition(ValueType.LIST, new AttributeValueSource("plan"), Operator.IN_LIST, Arrays.asList(1, "b")).evaluate(context));
        assertFalse(condition(ValueType.LIST, new AttributeValueSource("plan"), Operator.NOT_IN_LIST, Arrays.asList("a", "b")).evaluate(context));
        // A LOOKUP condition has no source and checks that the context has the userId key.
        assertTrue(condition(ValueType.LOOKUP, null, Operator.KEY_EXISTS, "userId").evaluate(context));
        // Versions are split by a pattern that is a hidden string: the comparison gives no result.
        assertNull(condition(ValueType.VALUE, new ContextValueSource("appVersion", null), Operator.GREATER_THAN, "1.2").evaluate(context));
        // Groups: a false member decides AND, a true one OR; an undecided one leaves them open.
        assertFalse(condition(ValueType.GROUP, null, Operator.AND, Arrays.asList(unknown, younger)).evaluate(context));
        // AND of a true and an undecided member stays null; OR with a true member is true, NOT of
        // a true member is false, and CHILD_UNDEFINED holds because its member is undecided.
        assertNull(condition(ValueType.GROUP, null, Operator.AND, Arrays.asList(older, unknown)).evaluate(context));
        assertTrue(condition(ValueType.GROUP, null, Operator.OR, Arrays.asList(unknown, older)).evaluate(context));
        assertFalse(condition(ValueType.GROUP, null, Operator.NOT, Collections.singletonList(older)).evaluate(context));
        assertTrue(condition(ValueType.GROUP, null, Operator.CHILD_UNDEFINED, Collections.singletonList(unknown)).evaluate(context));
    }

    @Test
    public void bucketingGivesNoBucketUnderItsHiddenDigestName() throws Exception {
        // Rules and ranges are both read from the one hidden key.
        BucketConfig bucketed = BucketConfig.fromJson(new JSONObject("{'':[{from:0, to:1073741824}]}"), null);
        // The single range is read as one sub-rule, yet bucket still returns null.
        assertEquals(1, bucketed.getSubRules().size());
        assertNull(bucketed.bucket("key", "user"));
        // A config with no keys also yields no bucket.
        assertNull(BucketConfig.fromJson(new JSONObject(), null).bucket("key", "user"));
    }

    @Test
    public void rolloutSamplesTheDeviceByItsId() {
        Context app = RuntimeEnvironment.getApplication();
        String low = "00000000-0000-0000-0000-000000000001";
        // With a low id and settings (true, false), the controller is active but the device is not
        // in the rollout.
        RolloutController.initialize(app, low, new RolloutSettings(true, false));
        assertTrue(RolloutController.isActive());
        assertFalse(RolloutController.isInRollout());
        // The highest sample value lies outside the active share.
        RolloutController.initialize(app, "00000000-0000-0000-0000-00000fffffff", new RolloutSettings(true, false));
        // A high id under the same settings puts the device in the EXCLUDED level.
        assertEquals(RolloutLevel.EXCLUDED.getValue(), RolloutController.getStateValue());
        RolloutController.initialize(app, low, new RolloutSettings(false, false));
        // A false first setting gives DISABLED whatever the id.
        assertEquals(RolloutLevel.DISABLED.getValue(), RolloutController.getStateValue());
        // An id that isn't in UUID form gives DISABLED even with both settings true.
        RolloutController.initialize(app, "not an id", new RolloutSettings(true, true));
        assertEquals(RolloutLevel.DISABLED.getValue(), RolloutController.getStateValue());
        // With the second setting true, the same high id that was excluded before is now active.
        RolloutController.initialize(app, "00000000-0000-0000-0000-00000fffffff", new RolloutSettings(true, true));
        assertTrue(RolloutController.isActive());
    }
}
