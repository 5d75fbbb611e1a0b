/*
 * Tracks which activities are started and turns changes in that set into app-level start, resume
 * and stop callbacks for registered listeners. A LoaderActivityListener handed to the optional
 * ActivityMonitor is the route by which activity events reach this object, and the first activity
 * added to an empty started set triggers resume, which moves the RunState to RUNNING and
 * broadcasts. pause moves the state to PAUSING and schedules a PauseTimeout task. finishPause
 * completes the pause only while the state is still PAUSING, then broadcasts onAppStopped. The
 * last broadcast state and activity are remembered so that listeners added later receive a replay.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks started activities and notifies registered listeners when the app starts, resumes or stops.
 * Stopping can be delayed by a timer.
 */
public class ExperimentLoader {
    private static final String TAG = ExperimentLoader.class.getSimpleName();

    /**
     * Filled once by the static block, index for index from the encoded array: entry 0 is the
     * warning for a repeated pause, 1 is logged in resume, and 2 and 3 are the class and method
     * names matched against stack frames.
     */
    private static final String[] STRINGS = new String[4];

    static {
        String[] encoded = {"", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    private final ConfigCache configCache;

    private final LifecycleController provider;

    /**
     * Copy-on-write, so the broadcasts in resume and finishPause iterate a stable snapshot even if
     * addListener runs at the same time.
     */
    private List<DispatchingListener> callbacks = new CopyOnWriteArrayList();

    /**
     * Weak keys let a garbage-collected activity leave the set without an explicit removal;
     * whether the set is empty decides whether trackStarted calls resume.
     */
    Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap());

    private Set<Activity> pendingActivities = Collections.newSetFromMap(new WeakHashMap());

    /**
     * Read and written only while holding this object's monitor (pause, resume, finishPause),
     * unlike activityState and currentActivity, which are set outside the lock.
     */
    private RunState state;

    private ActivityState activityState = ActivityState.NONE;

    /**
     * Held weakly so the loader never keeps an activity alive; replayState does nothing once it
     * has been cleared.
     */
    private WeakReference<Activity> currentActivity = new WeakReference(null);

    private ScheduledTask timer;

    /**
     * Static switch checked throughout: when set, switch cases run on into the following case and
     * several loops stop after their first element.
     */
    public static boolean debugMode;

    public ExperimentLoader(ActivityMonitor monitor, LifecycleController lifecycle, ConfigCache configCache) {
        try {
            this.configCache = configCache;
            this.provider = lifecycle;
            // The timer task is bound to this loader once, here, and pause reuses it for every
            // pause.
            this.timer = this.provider.scheduler().newTask(new PauseTimeout(this));
            this.state = RunState.INITIAL;
            if (monitor != null) {
                monitor.addListener(new LoaderActivityListener(this));
            }

            if (debugMode) {
                FlowCounter.count += 1;
            }

        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Decodes a string constant.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int position = 0;
        while (position < chars.length) {
            int mask;
            switch (position % 5) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 101;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[position] = (char) (chars[position] ^ mask);
            position++;
        }
        return new String(chars).intern();
    }

    /**
     * Replays the current state to the bare listener first, then stores it wrapped in a
     * DispatchingListener together with the config cache, so later broadcasts go through the
     * wrapper.
     */
    public void addListener(LifecycleListener listener) {
        try {
            this.replayState(listener);
            this.callbacks.add(new DispatchingListener(this.configCache, listener));
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Brings a newly added listener up to date with the current activity state.
     */
    private void replayState(LifecycleListener listener) {
        try {
            Activity activity = this.currentActivity.get();
            if (activity != null) {
                // StateSwitchMaps translates the ordinal into a case number: 1 replays a resume, 2
                // a stop and 3 a start, and an unmapped value replays nothing.
                switch (StateSwitchMaps.activityStates[this.activityState.ordinal()]) {
                    case 1:
                        listener.onAppResumed(activity);
                        if (!debugMode) {
                            break;
                        }
                    case 2:
                        listener.onAppStopped();
                        if (!debugMode) {
                            break;
                        }
                    case 3:
                        listener.onAppStarted(activity);
                }

            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * The state check and change happen under the lock, but listeners are called after it is
     * released, so callbacks never run while holding the monitor; if resume has already moved the
     * state off PAUSING, nothing is sent.
     */
    final void finishPause() {
        boolean paused = false;
        synchronized (this) {
            if (this.state == RunState.PAUSING) {
                this.state = RunState.PAUSED;
                paused = !debugMode;
            }
        }

        if (paused) {
            // Recorded before broadcasting, so a listener added during the broadcast is replayed
            // as stopped.
            this.activityState = ActivityState.STOPPED;
            Iterator<DispatchingListener> iterator = this.callbacks.iterator();
            while (iterator.hasNext()) {
                iterator.next().onAppStopped();
                if (debugMode) {
                    break;
                }
            }
        }
    }

    /**
     * A second call while already PAUSING or PAUSED only logs, so the timer is never scheduled
     * twice. Without immediately, the 600 ms delay gives resume a window: for example,
     * pause(false) at 0 ms and resume at 300 ms set RUNNING, so at 600 ms finishPause finds no
     * PAUSING state and no stop is sent.
     */
    synchronized void pause(boolean immediately) {
        if (this.state != RunState.PAUSING && this.state != RunState.PAUSED) {
            this.state = RunState.PAUSING;
            if (immediately) {
                this.timer.runNow();
                if (!debugMode) {
                    return;
                }
            }

            this.timer.runAfter(600L);
        } else {
            Logger.warn(TAG, STRINGS[0]);
        }
    }

    /**
     * The transition is chosen under the lock through StateSwitchMaps.runStates: case 1 only logs,
     * case 2 sets RUNNING silently, case 3 sets RUNNING and broadcasts a resume, and case 4 sets
     * RUNNING and broadcasts a start.
     */
    private void resume(Activity activity) {
        boolean notify = false;
        boolean resumed = false;
        synchronized (this) {
            switch (StateSwitchMaps.runStates[this.state.ordinal()]) {
                case 1:
                    Logger.info(TAG, STRINGS[1]);
                    if (!debugMode) {
                        break;
                    }
                case 2:
                    this.state = RunState.RUNNING;
                    if (!debugMode) {
                        break;
                    }
                case 3:
                    this.state = RunState.RUNNING;
                    notify = true;
                    resumed = true;
                    if (!debugMode) {
                        break;
                    }
                case 4:
                    this.state = RunState.RUNNING;
                    notify = true;
            }
        }

        if (notify) {
            // Stored before the broadcast so that replayState matches what existing listeners were
            // just told.
            this.activityState = resumed ? ActivityState.RESUMED : ActivityState.STARTED;
            this.currentActivity = new WeakReference(activity);
            Iterator<DispatchingListener> iterator = this.callbacks.iterator();

            while (iterator.hasNext()) {
                LifecycleListener listener = iterator.next();
                if (resumed) {
                    listener.onAppResumed(activity);
                    if (!debugMode) {
                        continue;
                    }
                }

                listener.onAppStarted(activity);
                if (debugMode) {
                    break;
                }
            }
        }
    }

    /**
     * Walks the current thread's stack and returns true at the first frame whose class and method
     * names equal STRINGS[2] and STRINGS[3].
     */
    final boolean hasMatchingStackFrame() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            if (element.getClassName().equals(STRINGS[2]) && element.getMethodName().equals(STRINGS[3])) {
                return true;
            }
            if (debugMode) {
                break;
            }
        }
        return false;
    }

    /**
     * The emptiness test and the add share one synchronized block, so of several concurrent starts
     * only the first sees an empty set; resume then runs outside this block and takes the lock
     * itself. Example: with the set empty, A is added and resume(A) runs, while a later B is only
     * added.
     */
    void trackStarted(Activity activity) {
        boolean wasEmpty = false;
        synchronized (this) {
            if (this.startedActivities.isEmpty()) {
                wasEmpty = true;
            }

            this.startedActivities.add(activity);
        }

        if (wasEmpty) {
            this.resume(activity);
        }

    }

    /**
     * Uses the same monitor as the started set and the run state.
     */
    final synchronized void addPending(Activity activity) {
        this.pendingActivities.add(activity);
    }

    synchronized void removePending(Activity activity) {
        this.pendingActivities.remove(activity);
    }
}
