/*
 * Converts between an app-wide list of live activities and calls that finish them by instance, by
 * class or all at once. Finishing only asks each activity to finish, and its entry stays in the
 * list until its own destroy pops it.
 */
package com.fenvavo.s.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The one app-wide list of live activities. BaseActivity pushes each activity in onCreate and
 * pops it in onDestroy, so any screen can finish others or the whole app.
 */
public class ActivityStack {
    /**
     * Made lazily by the first getInstance call and kept for the life of the process.
     */
    private static ActivityStack instance;

    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushOneActivity(Activity activity) {
        activities.add(activity);
    }

    public void popOneActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The activity leaves the list when it is destroyed (popOneActivity).
     */
    public void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every live activity of exactly this class.
     */
    public void finishActivity(Class<?> cls) {
        // Walking a copy means a change to the list during the loop cannot break the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class equality, so subclasses of cls are left running.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Finishes every live activity; the process itself is left to the system.
     */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
    }
}
