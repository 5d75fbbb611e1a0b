/*
 * Tests how ApptimizeController coordinates processes: whether the service hands out a binder, how
 * an app-process core behaves, the sync turn granted and refused through the service's messenger,
 * and the file lock used by runLocked. setUp clears the engine before each test. tearDown resets
 * the static service-process flags through reflection and drops the real-services property.
 * Replies from messengers built by recorder(), and callbacks from the added listener, both go into
 * the received queue, which next() reads with a 5 second limit.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ProcessSyncTest {
    private Application app;
    // what reaches this test's messengers and listeners, as "what:arg1"
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Apptimize.awaitSetupInit(null, null);
        Apptimize.engine = null;
    }

    @After
    public void tearDown() throws Exception {
        // Puts both static flags back and drops the property that the turn test sets, so the next
        // test does not start as a service process.
        serviceProcess(false);
        System.clearProperty("robolectric.bindRealServices");
    }

    private void setup() {
        Apptimize.setup(app, "key", new ApptimizeOptions().setServerUrl("http://127.0.0.1:9/"));
        // Waits for the init that setup starts, so the core is ready before the test inspects it.
        Apptimize.awaitSetupInit(null, null);
    }

    // AndroidUtils.getProcessName asks for the system service named by a hidden (empty) string, which is
    // null, so init stops at the process check; the service process is what that check would find.
    private static void serviceProcess(boolean inService) throws Exception {
        set(ApptimizeController.class, null, "serviceChecked", inService);
        set(ApptimizeController.class, null, "isServiceProcess", inService);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        // getDeclaredField and setAccessible reach private fields; with a null target the field is
        // static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private Messenger recorder() {
        // The handler runs on LooperThread's looper rather than the main one, so replies arrive
        // even though next() never idles the main looper.
        return new Messenger(new Handler(LooperThread.getInstance().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what + ":" + msg.arg1);
            }
        });
    }

    private static Message message(int what, int arg1, Messenger replyTo) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        message.replyTo = replyTo;
        return message;
    }

    private String next() throws InterruptedException {
        // Returns null on timeout, which then fails the assertEquals it feeds.
        return received.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void serviceGivesNoBinderWhileTheCoreHasNoSyncHandler() {
        setup();
        assertTrue(Apptimize.getCore().isInitialized());
        Intent intent = new Intent(app, ApptimizeService.class);
        // onBind must give null while the core has no sync handler.
        assertNull(Robolectric.buildService(ApptimizeService.class, intent).create().get().onBind(intent));
    }

    @Test
    public void appProcessCoreHasNoMessengerAndKeepsItsMessagesToItself() throws Exception {
        set(ApptimizeController.class, null, "serviceChecked", true);
        setup();
        ApptimizeController core = Apptimize.getCore();
        assertTrue(core.isInitialized());
        assertNull(core.getMessenger());
        core.recordValue("key", 5L);
        // Nothing is read from received afterwards: the test requires only that these calls
        // return.
        core.sendMessage(message(ProcessSync.TEST_VALUE, 5, recorder()));
    }

    @Test
    public void processesTakeTheSyncTurnInTurnThroughTheService() throws Exception {
        serviceProcess(true);
        ShadowProcess.setPid(7);
        // With this property Robolectric binds real services, and the package manager entry below
        // lets the bind find ApptimizeService.
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, ApptimizeService.class));
        setup();
        // Idling the main looper lets the bind's callbacks run before the core is used.
        shadowOf(Looper.getMainLooper()).idle();
        ApptimizeController core = Apptimize.getCore();
        core.addListener(new DispatcherListener() {
            @Override
            public void onValue(String key, long value) {
                received.add("value:" + value);
            }

            @Override
            public void onBroadcast(Bundle data) {
                received.add("data");
            }

            @Override
            public void onSyncResult(boolean granted) {
                received.add("turn:" + granted);
            }

            @Override
            public void onStop() {
                received.add("stop");
            }
        });
        // this process, bound to the service, takes the turn
        core.start();
        assertEquals("turn:true", next());
        // another process registers through the controller's messenger and is refused the turn until it is given back
        Messenger other = recorder();
        Bundle data = new Bundle();
        // The registering process passes 42 in the bundle; the later SYNC_REQUEST names the same
        // process through arg1.
        data.putInt(MessengerSyncHandler.STRINGS[13], 42);
        Message register = message(ProcessSync.REGISTER, 0, other);
        register.setData(data);
        core.sendMessage(register);
        assertEquals(ContextDispatcher.REGISTERED + ":0", next());
        core.sendMessage(message(ProcessSync.SYNC_REQUEST, 42, other));
        // arg1 0 is a refusal, because this process still holds the turn.
        assertEquals(ContextDispatcher.SYNC_REPLY + ":0", next());
        core.stop();
        // stop() gives the turn back, leaving the count at 0, so the next request is answered with
        // arg1 1.
        assertEquals(0, core.getCount());
        core.sendMessage(message(ProcessSync.SYNC_REQUEST, 42, other));
        assertEquals(ContextDispatcher.SYNC_REPLY + ":1", next());
        // recordValue lists the live processes through the system service named by a hidden (empty) string: null
        assertThrows(NullPointerException.class, () -> core.recordValue("key", 5L));
    }

    @Test
    public void runLockedRunsItsTaskUnderTheFileLock() throws Exception {
        setup();
        ApptimizeController core = Apptimize.getCore();
        final boolean[] ran = {false};
        BaseTask task = new BaseTask() {
            @Override
            public void run() {
                ran[0] = true;
            }
        };
        // the lock file's name is a hidden (empty) string: the lock is the files folder, which can't be opened
        core.runLocked(task);
        // With the default lock unusable, runLocked skips the task instead of running it unlocked.
        assertFalse(ran[0]);

        final File file = new File(app.getFilesDir(), "lock");
        set(ApptimizeController.class, core, "lock", new PidFileLock(file));
        core.runLocked(new BaseTask() {
            @Override
            public void run() {
                try (FileChannel channel = new RandomAccessFile(file, "rw").getChannel()) {
                    // Within one JVM, tryLock on a region this JVM already holds throws
                    // OverlappingFileLockException, which shows that the lock is held while the
                    // task runs.
                    assertThrows(OverlappingFileLockException.class, channel::tryLock);
                    // While it is held, the file contains this process's pid as decimal text.
                    assertEquals(String.valueOf(android.os.Process.myPid()), new String(Files.readAllBytes(file.toPath())));
                    ran[0] = true;
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        assertTrue(ran[0]);
        try (FileChannel channel = new RandomAccessFile(file, "rw").getChannel()) {
            // After runLocked returns the lock has been released, so a fresh tryLock succeeds.
            assertNotNull(channel.tryLock());
        }
    }
}
