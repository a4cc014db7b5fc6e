package com.pelvolia.xdate.Base;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the stack of open activities; the last one added is the current one.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    /**
     * Lazily created once; synchronized so two threads cannot build two instances.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Removing first means re-adding an activity moves it to the top instead of leaving a
        // duplicate.
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Removes the activity from the stack and finishes it if it is still running (not when it is
     * already being destroyed).
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // Avoids calling finish again on an activity already closing or destroyed.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    /**
     * Returns null when no activity is open.
     */
    public synchronized Activity currentActivity() {
        // The top entry is the most recently added activity, which is the current one.
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }
}
