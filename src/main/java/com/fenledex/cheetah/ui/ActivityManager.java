/*
 * A lazily made singleton that finishes every activity in the list it was handed; until
 * BaseActivity sets activityList, finishAllActivities does nothing.
 */
package com.fenledex.cheetah.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Closes every open screen at once, as the language switch does before the app starts again. The
 * screens are the ones BaseActivity keeps in the application's activityList.
 */
public class ActivityManager {

    private static ActivityManager instance;

    /**
     * The application's activityList, handed over by BaseActivity.
     */
    public List<Activity> activityList;

    /**
     * synchronized, so two callers arriving first at the same time cannot each create an instance.
     */
    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void finishAllActivities() {
        if (activityList != null) {
            // A copy, because each finished screen removes itself from the list in onDestroy.
            for (Activity activity : new ArrayList<>(activityList)) {
                activity.finish();
            }
        }
    }
}
