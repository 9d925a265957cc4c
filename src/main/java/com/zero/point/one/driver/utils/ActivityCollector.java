/*
 * Keeps a static list of activities: addActivity appends, and removeActivity drops the first
 * matching entry, so an activity added twice needs two removals.
 */
package com.zero.point.one.driver.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
