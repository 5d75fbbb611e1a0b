/*
 * Tests HookRegistry and NativeCore under Robolectric, where the native library can't be loaded.
 * setUp resets Apptimize and runs setup against a loopback server before each test. The tests
 * check three things: native init fails and keeps its error text; the probe that setup runs
 * registers no hook on Throwable or Thread; a call dispatched through the registry reaches the
 * first handler registered for that method and not a later one.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HooksTest {
    /**
     * Set only by the second handler for setPlan, so it stays false while registerIfAbsent keeps
     * the first.
     */
    private boolean secondRan;

    // Methods of an app that the native library would intercept.
    void setPlan(String plan) {
    }

    void putAttribute(String key, String value) {
    }

    @Before
    public void setUp() {
        Apptimize.awaitSetupInit(null, null);
        Apptimize.engine = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl("http://127.0.0.1:9/"));
    }

    @Test
    public void nativeInitFailsHereAndKeepsTheError() {
        // Setup's SetupInitTask stops before NativeCore.init: writeCacheFile's file name is hidden (empty) and fails.
        assertFalse(NativeCore.isLoaded());
        // init returns false and getError keeps the UnsatisfiedLinkError text, after which the
        // device is not a known one.
        assertFalse(NativeCore.init(RuntimeEnvironment.getApplication(), Apptimize.lifecycleController, false, "storage", "cache"));
        assertTrue(NativeCore.getError(), NativeCore.getError().contains("UnsatisfiedLinkError"));
        assertFalse(HookRegistry.isKnownDevice());
    }

    @Test
    public void theProbeThatSetupRunsRegistersNoHook() {
        Apptimize.awaitSetupInit(null, null);
        // Its lookups are by hidden (empty) names: neither finds a method.
        for (Method hooked : HookRegistry.hooks.keySet()) {
            assertFalse(hooked.toString(), hooked.getDeclaringClass() == Throwable.class || hooked.getDeclaringClass() == Thread.class);
        }
    }

    @Test
    public void aRegisteredHookRunsItsHandlerWhenTheRegistryDispatchesACall() throws Exception {
        EventInterceptor interceptor = new EventInterceptor(Apptimize.engine);
        Method setPlan = HooksTest.class.getDeclaredMethod("setPlan", String.class);
        // The first handler for setPlan records the call's first argument as the custom attribute
        // "plan".
        HookRegistry.registerIfAbsent(setPlan, new AttributeValueHandler(interceptor, EventKind.CUSTOM, "plan"));
        // A second registration for the same method must be ignored, which the final
        // assertFalse(secondRan) confirms.
        HookRegistry.registerIfAbsent(setPlan, new MethodHook() {
            @Override
            public void onInvoke(Method method, Object thisObject, Object[] args) {
                secondRan = true;
            }
        });
        // onNativeCall hands back the return value it was given, here "returned".
        assertEquals("returned", HookRegistry.onNativeCall(setPlan, this, new Object[] {"gold"}, "returned"));
        Method putAttribute = HooksTest.class.getDeclaredMethod("putAttribute", String.class, String.class);
        HookRegistry.registerIfAbsent(putAttribute, new StringAttributeHandler(interceptor));
        HookRegistry.onNativeCall(putAttribute, this, new Object[] {"tier", "2"}, null);
        // The call with an empty key adds nothing: the map ends up holding only plan and tier, so
        // its size is 2.
        HookRegistry.onNativeCall(putAttribute, this, new Object[] {"", "3"}, null);
        Map<String, Object> attributes = Apptimize.getUserAttributes(EventKind.CUSTOM);
        assertEquals("gold", attributes.get("plan"));
        assertEquals("2", attributes.get("tier"));
        assertEquals(2, attributes.size());
        assertFalse(secondRan);
    }
}
