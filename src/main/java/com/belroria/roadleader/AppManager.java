/*
 * Keeps one stack of activities for the whole process in a static field, which is made on the
 * first add. BaseActivity pushes each screen in onCreate and drops it in onDestroy through
 * finishActivity, so the stack holds live screens oldest first. The finish methods both remove a
 * screen from the stack and finish it.
 */
package com.belroria.roadleader;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open activities: screens add themselves when created and are removed when
 * destroyed, so any screen can ask which ones run, which is on top, or close others.
 */
public class AppManager {

    /**
     * Null until the first addActivity; every reader checks for null before using it.
     */
    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // An activity already in the stack is not added twice, so a repeated add keeps its old
        // place.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * The last added activity, or null when none is open.
     */
    public Activity currentActivity() {
        if (activityStack == null || activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * Removes the activity from the stack and finishes it unless it is finishing already.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            if (activityStack != null) {
                // Removed before finish is called. When BaseActivity.onDestroy calls back here,
                // the activity is already finishing, so finish is not called again.
                activityStack.remove(activity);
            }
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every open activity of the class.
     */
    public void finishActivity(Class<?> cls) {
        if (activityStack == null) {
            return;
        }
        // Walks a copy because finishActivity removes from the stack while the loop runs; only the
        // exact class matches, not its subclasses.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Finishes the open activities of the class, if any.
     */
    public void findFinishActivity(Class<?> cls) {
        finishActivity(cls);
    }

    public boolean isRunningActivity(Class<?> cls) {
        if (activityStack != null) {
            for (Activity activity : activityStack) {
                if (activity.getClass().equals(cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        // Finishes from the top down, then empties the stack at once, so later onDestroy calls
        // find nothing left to remove.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
