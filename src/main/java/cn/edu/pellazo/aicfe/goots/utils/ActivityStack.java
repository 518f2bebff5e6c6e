/*
 * Keeps a static list of activities that callers register and unregister, so finishAll can finish
 * every listed activity not already finishing. finishAll does not empty the list; entries leave
 * only through removeActivity.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取各界面的Activity以便管理
 */

public class ActivityStack {

    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        for (Activity activity: activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

}
