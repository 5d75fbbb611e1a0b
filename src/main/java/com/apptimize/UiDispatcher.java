package com.apptimize;

import android.app.Activity;
import android.view.View;

public class UiDispatcher {
    static final String tag;

    private static final String[] messages;
    static {
        String[] s = { "", "", "", "", "", "", "", "" };
        for (int n = 0; n < s.length; n++) {
            char[] cp = s[n].toCharArray();
            for (int i = 0; i < cp.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 9;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 45;
                        break;
                    default:
                        key = 83;
                        break;
                }
                cp[i] ^= key;
            }
            s[n] = new String(cp).intern();
        }
        messages = s;
        tag = UiDispatcher.class.getSimpleName();
    }

    private final ActivityTracker tracker = new ActivityTracker(this);
    private final CallbackQueue queue = new CallbackQueue(Dispatch.main);

    Thread uiThread = null;
    private boolean busy = false;
    private Activity currentActivity = null;

    public void attach (Activity activity) {
        tracker.attach (activity);
        postToActivity ();
    }

    public void detach (Activity activity) {
        tracker.detach (activity);
    }

    public void postSafely(View view, Callback callback) {
        if (AndroidUtils.isMainThread()) {
            runTracked(callback);
            if (ScreenTracker.sentinel == 0) {
                return;
            }
        }
        view.post(wrapRunnable(callback));
    }

    public void post(View view, Callback callback) {
        view.post (wrapRunnable (callback));
    }

    private Callback wrapRunnable(Callback callback) {
        return new TrackedCallback(this, callback);
    }

    public synchronized void runTracked(final Callback callback) {
        final Thread oldUiThread = uiThread;
        uiThread = Thread.currentThread();
        final boolean oldBusy = busy;
        busy = true;

        try {
            TaskQueue.runSafely(tag, callback);
        } finally {
            uiThread = oldUiThread;
            busy = oldBusy;
        }
    }

    /**
     * Wraps the given callback and adds it to the callback queue.
     *
     * @param callback The callback to queue.
     */
    public void enqueueSafely(final Callback callback) {
        enqueue (new TrackedCallback(this, callback));
    }

    public void runOnUi(final Callback callback) {
        runTracked (new UiCallback(this, callback));
    }

    /**
     * Dispatches the given task.  If called on the thread that is currently
     * running a tracked callback, run the task immediately with the current
     * activity.  If not, queue the task and post a dispatch to the activity.
     *
     * @param task the task to dispatch.
     */
    public void dispatch(final ActivityTask task) {
        if (busy && uiThread == Thread.currentThread()) {
            try {
                if (ConsoleLog.listener != null) ConsoleLog.listener.onTaskStart(task);
                task.runOn(tracker.getActivity());
            } finally {
                if (ConsoleLog.listener != null) ConsoleLog.listener.onTaskEnd();
            }
            if (ScreenTracker.sentinel == 0) return;
        }

        tracker.add (task);
        postToActivity ();
    }

    private void postToActivity() {
        final Activity activity = tracker.getActivity ();
        if (activity == null) {
            Logger.warning(tag, messages[7]);
            return;
        }

        activity.runOnUiThread(new ActivityCheckTask(this, activity));
    }

    synchronized void dispatchToActivity(final Activity activity) {
        int sentinel = ScreenTracker.sentinel;
        if (tracker.getActivity() != activity) {
            Logger.debug(tag, messages[0]);
            return;
        }

        final Thread oldUiThread = uiThread;
        uiThread = Thread.currentThread();
        final boolean oldBusy = busy;
        busy = true;
        final Activity oldActivity = currentActivity;
        currentActivity = activity;

        try {
            ActivityTask task = tracker.poll(activity);
            while (task != null) {
                TaskQueue.runSafely(tag, new ActivityTaskRunner(this, task, activity));
                task = tracker.poll(activity);
                if (sentinel != 0) break;
            }
        } finally {
            uiThread = oldUiThread;
            busy = oldBusy;
            currentActivity = oldActivity;
        }
    }

    /**
     * Adds the given callback to the callback queue.
     *
     * @param callback The callback to queue.
     */
    public void enqueue(final Callback callback) {
        queue.add (callback);
    }

    /**
     * If the debug checks flag is set, throws an IllegalStateException
     * if the current thread is not the one running a tracked callback,
     * indicating a programmer error somewhere.
     */
    public void assertOnThread() {
        if (!AppFlags.debugChecks) return;

        if (uiThread != Thread.currentThread()) {
            Logger.error(tag, messages[4]);
            throw new IllegalStateException(messages[3]);
        }
    }

    /**
     * Throws an IllegalStateException if the given Activity is not
     * the tracker's current activity.
     * <p/>
     * This check is always performed.
     *
     * @param activity The activity to check for
     */
    public void checkActivity(Activity activity) {
        if (tracker.getActivity() != activity) {
            Logger.error(tag, messages[1]);
            throw new IllegalStateException(messages[2]);
        }
    }

    /**
     * Runs {@link #assertOnThread}, then throws an IllegalStateException
     * if no tracked callback is currently running.
     */
    public void checkState() {
        assertOnThread();

        if (!busy) {
            Logger.error(tag, messages[5]);
            throw new IllegalStateException(messages[6]);
        }
    }

}
