package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private final List<String> seen = new ArrayList<>();
    private final Semaphore refreshes = new Semaphore(0);

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Before
    public void setUp() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Apptimize.engine = null;
        Apptimize.setup(app, "key", new ApptimizeOptions().setServerUrl("http://127.0.0.1:9/"));
        // setup's own request for metadata goes through the client that setup made, not the one below
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("ApiClient").stream().noneMatch(item -> item.msg.contains("ConfigRequest")); i++) {
            Thread.sleep(20);
        }
        Apptimize.access$1000(null, null);
        Apptimize.configStore.apiClient = new ApiClient(new Settings("http://127.0.0.1:9/", "key"), new Random(), new AppInfo(app), "key", Apptimize.c, new NetworkMonitor(app)) {
            @Override
            public synchronized void fetchConfig(String sdkKey, String userId, Callback2<JSONObject> callback) {
                refreshes.release();
            }
        };
        Apptimize.l.register(new ForegroundListener() {
            @Override
            public void onBackground() {
                seen.add("background");
            }

            @Override
            public void onForeground(Activity activity) {
                seen.add("foreground");
            }
        });
        Apptimize.m.addListener(new LifecycleListener() {
            @Override
            public void onAppStarted(Activity activity) {
                seen.add("started");
            }

            @Override
            public void onAppResumed(Activity activity) {
                seen.add("resumed");
            }

            @Override
            public void onAppStopped() {
                seen.add("stopped");
            }
        });
    }

    @Test
    public void activitiesMoveTheAppToTheForegroundAndAfterTheDelayToTheBackground() throws Exception {
        SessionTracker session = Apptimize.configStore.sessionTracker;

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("[foreground, started]", seen.toString());
        assertTrue((Long) field(session, "resumedAt") >= 0);
        // the UI dispatcher runs its activity tasks on the started activity
        final Activity[] ranOn = {null};
        Apptimize.uiDispatcher.dispatch(new ActivityTask() {
            @Override
            void runOn(Activity activity) {
                ranOn[0] = activity;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first.get(), ranOn[0]);

        first.pause().stop();
        assertEquals("[foreground, started, stopped]", seen.toString());
        assertEquals(1, ((List<?>) field(session, "spans")).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertEquals(3, seen.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[foreground, started, stopped, background]", seen.toString());
        assertFalse(refreshes.tryAcquire(200, TimeUnit.MILLISECONDS));

        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("[foreground, started, stopped, background, foreground, resumed]", seen.toString());
        assertTrue(refreshes.tryAcquire(5, TimeUnit.SECONDS));
        assertFalse(refreshes.tryAcquire(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void anActivityStartedWithinTheDelayKeepsTheAppInTheForeground() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("[foreground, started, stopped, resumed]", seen.toString());
    }
}
