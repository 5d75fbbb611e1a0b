/*
 * Coordinates one SDK instance: it holds keyed DataTrackers, a Dispatcher that reports values and
 * keeps listeners, and a ProcessSync that sends Messages and broadcasts values. The constructor
 * installs a default lock, dispatcher and message handler. init must then be called with an
 * Application context, which swaps in a file-based lock, a context-backed dispatcher and, in the
 * service process, a messenger-based handler. Store work runs one task at a time on a single
 * daemon thread owned by an executor. verify reports an error when it is called from any other
 * thread.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ApptimizeController {

    private static final String TAG = ApptimizeController.class.getSimpleName();

    // Strings are kept XOR-encoded and decoded once when the class loads.
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Stays null until init succeeds; isServiceProcessCheck reads it only once initialized is
     * true.
     */
    private Context context;
    private ErrorReporter reporter;
    private Map<String, DataTracker> handlers;

    private Dispatcher dispatcher;
    private ProcessSync messageHandler;

    /**
     * Set only by init; getMessenger, recordValue and isServiceProcessCheck all take a different
     * path while it is false.
     */
    private boolean initialized = false;
    /**
     * Starts as a DefaultLock and is replaced by a PidFileLock in init, so runLocked before init
     * uses the default lock.
     */
    private Lock lock;
    private boolean shutdownStarted = false;

    static boolean debugEnabled;
    /**
     * Static, so the process check is done once and the answer is shared by every controller in
     * the process.
     */
    private static boolean isServiceProcess = false;
    private static boolean serviceChecked = false;

    public ApptimizeController(ErrorReporter reporter) {
        this.reporter = reporter;
        this.lock = new DefaultLock();
        this.handlers = new HashMap<>();
        this.dispatcher = new DefaultDispatcher(this);
        this.messageHandler = new DefaultMessageHandler();
    }

    /**
     * XORs each char with a key chosen by its index mod 5 from 11, 71, 81, 114 and 121; for
     * example index 7 gives 7 % 5 = 2 and key 81. Applying the same keys twice restores the input,
     * and the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Replaces any tracker already stored under the same key; getHandler returns null for a key
     * that was never registered.
     */
    public void registerHandler(String key, DataTracker tracker) {
        handlers.put(key, tracker);
    }

    /**
     * Only an Application context is accepted; any other Context throws IllegalArgumentException
     * before any field changes.
     */
    public void init(Context context) {
        if (context instanceof Application) {
            this.context = context;
            this.lock = new PidFileLock(new File(context.getFilesDir(), STRINGS[2]));
            initialized = true;

            // initialized is already true here, so the check compares process names instead of
            // taking the pre-init shortcut that returns true; with the shortcut, every process
            // would get the messenger handler.
            this.messageHandler = isServiceProcessCheck() ? new MessengerSyncHandler(this, context, reporter) : new DefaultMessageHandler();
            this.dispatcher = new ContextDispatcher(this, context, reporter);
            dispatcher.initialize();
        } else {
            throw new IllegalArgumentException(STRINGS[3]);
        }
    }

    /**
     * Returns null before init; afterwards it returns whatever the chosen handler provides.
     */
    public Messenger getMessenger() {
        if (!initialized) {
            return null;
        }
        return messageHandler.getMessenger();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isServiceProcessCheck() {
        // Before initialization the call is let through.
        if (!initialized) {
            return true;
        }
        // Check once whether we're running in the ApptimizeService process and cache the result.
        if (!serviceChecked) {
            // Compares the process name AndroidUtils gives for ApptimizeService with the name of
            // the current process.
            isServiceProcess = AndroidUtils.getServiceProcessName(context, ApptimizeService.class.getName()).equals(AndroidUtils.getProcessName(context));
            serviceChecked = true;
        }
        return isServiceProcess;
    }

    /**
     * Does not throw: in the wrong process it logs and reports WRONG_PROCESS, and the new
     * Exception captures the caller's stack.
     */
    public void verifyServiceProcess() {
        if (!isServiceProcessCheck()) {
            Logger.error(TAG, STRINGS[0], new Exception());
            reporter.report(ErrorCode.WRONG_PROCESS, new Exception());
        }
    }

    /**
     * Release sits in an inner finally, so the lock is freed even when the task throws. If acquire
     * throws IOException the task never runs. An IOException from acquire or release is logged and
     * reported as LOCK_FAILED, not rethrown.
     */
    public void runLocked(BaseTask task) {
        try {
            lock.acquire();
            try {
                task.run();
            } finally {
                lock.release();
            }
        } catch (IOException e) {
            Logger.error(TAG, STRINGS[1], e);
            reporter.report(ErrorCode.LOCK_FAILED, e);
        }
    }

    public void reportValue(String key, String name, long value, Object[] parameters) {
        dispatcher.reportValue(key, name, value, parameters);
    }

    public void reportValueAsync(String key, String name, long value, Object[] parameters) {
        dispatcher.reportValueAsync(key, name, value, parameters);
    }

    void handleMessage(Message msg) {
        messageHandler.handleMessage(msg);
    }

    public void sendMessage(Message msg) {
        messageHandler.sendMessage(msg);
    }

    /**
     * Ignored before init; afterwards the key and value go to the message handler to broadcast.
     */
    public void recordValue(String key, long value) {
        if (initialized) {
            messageHandler.broadcastValue(key, value);
        }
    }

    public void addListener(DispatcherListener listener) {
        dispatcher.addListener(listener);
    }

    public void start() {
        dispatcher.start();
    }

    public void stop() {
        dispatcher.stop();
    }

    public int getCount() {
        return dispatcher.getCount();
    }

    // The store thread: the stores' work runs on it, one task at a time.
    private volatile Thread storeThread;
    /**
     * The factory stores each thread it creates in storeThread so isCurrent can compare against
     * it. If the worker dies and is replaced, the new thread is recorded too. Daemon threads do
     * not keep the process alive.
     */
    private final ExecutorService storeExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            storeThread = thread;
            return thread;
        }
    });

    public void execute(Runnable task) {
        storeExecutor.execute(task);
    }

    /**
     * Wraps the job together with this controller in a new ScheduledTask; nothing is submitted
     * here.
     */
    public ScheduledTask newTask(Runnable job) {
        return new ScheduledTask(job, this);
    }

    /**
     * Returns false until the executor has created its first thread, because storeThread is still
     * null until then.
     */
    public boolean isCurrent() {
        return Thread.currentThread() == storeThread;
    }

    /**
     * Reports WRONG_THREAD instead of throwing, so the caller goes on running.
     */
    public void verify() {
        if (!isCurrent()) {
            reporter.report(ErrorCode.WRONG_THREAD, new Exception());
        }
    }

    public void checkThread() {
        verify();
    }

    DataTracker getHandler(String key) {
        return handlers.get(key);
    }

    /**
     * The flag makes a second call return without touching the dispatcher.
     */
    public void shutdown() {
        if (!shutdownStarted) {
            shutdownStarted = true;
            dispatcher.shutdown();
        }
    }
}
