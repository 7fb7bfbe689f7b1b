/*
 * Keeps a process-wide static list that activities add themselves to and remove themselves from,
 * so finishAll can call finish on each non-null entry still registered; finishAll leaves the list
 * itself unchanged.
 */
package com.app.main;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    private static List<Activity> activities = new LinkedList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        if (activities == null) {
            return;
        }
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
