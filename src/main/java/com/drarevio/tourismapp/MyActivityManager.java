/*
 * A single process-wide list of activities: getInstance creates it on first use, addActivity
 * appends each screen (MainActivity adds itself in onCreate), and exit finishes each one not
 * already finishing, then empties the list.
 */
package com.drarevio.tourismapp;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that register with it so that exit() can close them all.
 */
public class MyActivityManager {
    private static MyActivityManager instance;
    private List<Activity> activityList = new ArrayList<Activity>();

    public static synchronized MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
