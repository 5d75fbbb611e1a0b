/*
 * Tests moving the app to the background and back. setUp resets Apptimize and waits until setup's
 * own config request has been logged. It then swaps in an ApiClient whose fetchConfig only
 * releases a semaphore, and stops the event queue's timer. Each test drives activities with
 * Robolectric and advances the main looper around a 600 ms delay. At 599 ms after the last stop
 * nothing has changed; at 600 ms a session span is recorded and pending events are flushed. A
 * started activity brings one config refresh.
 */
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
import java.util.List;
import java.util.Random;
import java.util.concurrent.FutureTask;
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
    /**
     * Counts fetchConfig calls made through the replacement client; each test takes permits to
     * count refreshes.
     */
    private final Semaphore refreshes = new Semaphore(0);

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Before
    public void setUp() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Apptimize.awaitSetupInit(null, null);
        Apptimize.engine = null;
        Apptimize.setup(app, "key", new ApptimizeOptions().setServerUrl("http://127.0.0.1:9/"));
        // setup's own request for metadata goes through the client that setup made, not the one below
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("ApiClient").stream().noneMatch(item -> item.msg.contains("ConfigRequest")); i++) {
            Thread.sleep(20);
        }
        Apptimize.awaitSetupInit(null, null);
        // The override makes no network call; each refresh only adds one permit to the semaphore.
        Apptimize.configStore.apiClient = new ApiClient(new Settings("http://127.0.0.1:9/", "key"), new Random(), new AppInfo(app), "key", Apptimize.lifecycleController, new NetworkMonitor(app)) {
            @Override
            public synchronized void fetchConfig(String sdkKey, String userId, RequestCallback<JSONObject> callback) {
                refreshes.release();
            }
        };
        // the queue's own flush every 2 s is stopped: only the app's background flushes it
        Apptimize.configStore.eventQueue.stop();
    }

    // The events waiting in the queue, read on the store thread once its earlier work has run.
    private static int pendingEvents() throws Exception {
        // Running the size read on the controller's executor makes it wait for work already queued
        // there; get waits at most 5 s.
        FutureTask<Integer> size = new FutureTask<>(() -> Apptimize.configStore.eventQueue.size());
        Apptimize.lifecycleController.getController().execute(size);
        return size.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void theAppsBackgroundAfterTheDelayPausesTheSessionAndFlushesTheEventsOnTheStoreThread() throws Exception {
        SessionTracker session = Apptimize.configStore.sessionTracker;

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // resumedAt is non-negative while an activity is resumed and -1 once the session pauses,
        // as asserted further down.
        assertTrue((Long) field(session, "resumedAt") >= 0);
        assertTrue(refreshes.tryAcquire(5, TimeUnit.SECONDS));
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

        // The event is queued before the exception is thrown, which is why one event is pending
        // below.
        try {
            Apptimize.track("tap");
        } catch (NullPointerException queuedThenExperimentStoresReporterIsNull) {
            // ExperimentStore's reporter is bound through a hidden (empty) method name
        }
        first.pause().stop();
        // At 599 ms after the stop nothing has happened yet: the event is still queued and no span
        // is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertEquals(1, pendingEvents());
        assertEquals(0, ((List<?>) field(session, "spans")).size());
        // One more millisecond reaches 600 ms: the queue is flushed, one span is recorded,
        // resumedAt goes back to -1, and no refresh is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(0, pendingEvents());
        assertEquals(1, ((List<?>) field(session, "spans")).size());
        assertEquals(-1L, field(session, "resumedAt"));
        assertFalse(refreshes.tryAcquire(200, TimeUnit.MILLISECONDS));

        // A new activity resumes the session and triggers exactly one refresh.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue((Long) field(session, "resumedAt") >= 0);
        assertTrue(refreshes.tryAcquire(5, TimeUnit.SECONDS));
        assertFalse(refreshes.tryAcquire(200, TimeUnit.MILLISECONDS));
        // No log line may mention the WRONG_THREAD error code.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.contains(ErrorCode.WRONG_THREAD.name())));
        // the stored event goes, or setup's uploader would send it (and log its refusal) into the next tests
        assertTrue(FileUtils.getFile(RuntimeEnvironment.getApplication(), "primary").delete());
    }

    @Test
    public void anActivityStartedWithinTheDelayKeepsTheAppInTheForeground() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        // The next activity starts at 300 ms, within the 600 ms delay, so no span is closed even
        // after a further 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The result is ignored; the call only waits until earlier work on the store thread has
        // run.
        pendingEvents();
        assertEquals(0, ((List<?>) field(Apptimize.configStore.sessionTracker, "spans")).size());
        // Only the first activity's start brings a refresh; returning within the delay brings
        // none.
        assertTrue(refreshes.tryAcquire(5, TimeUnit.SECONDS));
        assertFalse(refreshes.tryAcquire(200, TimeUnit.MILLISECONDS));
    }
}
