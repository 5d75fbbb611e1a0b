/*
 * Tracks which activities are visible and turns that into foreground and background notifications
 * for registered listeners. When the app is in the background, the first visible activity switches
 * it to the foreground at once. When the last activity leaves, the code only marks a background
 * move as pending and arms a delayed job. dispatchBackground then completes the move, but only if
 * no activity has started in the meantime. State changes happen under the object's lock, and
 * listeners are called after that lock is released.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExperimentUpdater implements TaskHandler {
    private final static String className = ExperimentUpdater.class.getSimpleName();
    /**
     * Debug messages: index 0 is logged when a start arrives while already in the foreground, and
     * index 1 when a background move is already pending or done.
     */
    private final static String[] messages = new String[] {decode(""), decode("")};

    /**
     * Copy-on-write, so listeners can register while a dispatch loop is iterating.
     */
    private List<GuardedDelegate> listeners;
    private Set<Activity> activities;
    private ScheduledTask backgroundTimer;
    private AppState state;
    private final ConfigCache config;

    public ExperimentUpdater(ActivityMonitor app, LifecycleController lc, ConfigCache configCache) {
        listeners = new CopyOnWriteArrayList<GuardedDelegate>();
        // Weak keys leave tracked activities collectable; an activity that is collected without
        // being untracked simply drops out of the set.
        activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
        backgroundTimer = lc.getStore().createJob(new BackgroundJob(this));
        // Starting in BACKGROUND makes the first tracked activity fire onForeground.
        state = AppState.BACKGROUND;
        config = configCache;

        if (app != null) {
            app.addListener(new ActivityWatcher(this));
        }
    }

    /**
     * Uses the same cycling five-key XOR unmasking as the other classes, with this class's own
     * keys.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void register(ForegroundListener listener) {
        // Each listener is stored wrapped together with the config cache.
        listeners.add(new GuardedDelegate(config, listener));
    }

    @Override
    public synchronized boolean isInBackground() {
        // A pending background move still counts as foreground here.
        return state == AppState.BACKGROUND;
    }

    /**
     * Finishes a pending background move. If an activity started after the move was scheduled, the
     * state is already FOREGROUND and nothing fires.
     */
    final void dispatchBackground() {
        boolean dispatch = false;
        synchronized (this) {
            if (state == AppState.BACKGROUND_PENDING) {
                state = AppState.BACKGROUND;
                dispatch = true;
            }
        }
        // Listeners run outside the synchronized block, so the lock is not held during their
        // callbacks.
        if (dispatch) {
            for (ForegroundListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    /**
     * Schedules the transition to the background once the last activity is gone.
     */
    private synchronized void scheduleBackground() {
        // Repeated calls neither re-arm the timer nor change the state.
        if (state == AppState.BACKGROUND_PENDING || state == AppState.BACKGROUND) {
            Logger.debug(className, messages[1]);
            return;
        }

        state = AppState.BACKGROUND_PENDING;
        // The delay gives a quick switch, where one activity stops before the next starts, the
        // chance to cancel the move through dispatchActivityStarted.
        backgroundTimer.runAfter(600L);
    }

    private void dispatchActivityStarted(Activity activity) {
        boolean dispatch = false;
        synchronized (this) {
            switch (state) {
                case FOREGROUND:
                    Logger.debug(className, messages[0]);
                    break;

                case BACKGROUND_PENDING:
                    state = AppState.FOREGROUND;
                    // the background transition was never dispatched
                    break;

                case BACKGROUND:
                    state = AppState.FOREGROUND;
                    dispatch = true;
                    break;
            }
        }
        if (dispatch) {
            for (ForegroundListener listener : listeners) {
                listener.onForeground(activity);
            }
        }
    }

    /**
     * @param activity The activity that is visible
     */
    final void trackActivity(Activity activity) {
        boolean empty;
        synchronized (this) {
            empty = activities.isEmpty();
            activities.add(activity);
        }
        // Only the change from no visible activity to one triggers a start; adding a second
        // activity, or one already tracked, does nothing more.
        if (empty) {
            dispatchActivityStarted(activity);
        }
    }

    /**
     * @param activity The activity that is no longer visible
     */
    final void untrackActivity(Activity activity) {
        boolean empty;
        synchronized (this) {
            // Untracking an unknown activity, or the same one twice, is ignored, so it cannot
            // schedule a background move.
            if (!activities.contains(activity)) {
                return;
            }
            activities.remove(activity);
            empty = activities.isEmpty();
        }
        // Only the last activity leaving schedules the background move.
        if (empty) {
            scheduleBackground();
        }
    }
}
