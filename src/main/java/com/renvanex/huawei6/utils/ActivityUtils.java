/*
 * Finds the live Activity objects of the process and finishes any that are a BuoyBridgeActivity.
 * It gets them through reflection: it goes from the Application to its loaded-APK object, then to
 * that object's activity thread, then to the thread's map of activity records. hideActivity relies
 * on getActivitiesByApplication returning null when any step of that chain fails. getInstance
 * lazily creates one shared instance, although both working methods are static.
 */
package com.renvanex.huawei6.utils;

import android.app.Activity;
import android.app.Application;

import com.huawei.appmarket.component.buoycircle.impl.delegete.BuoyBridgeActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityUtils {
    private static ActivityUtils util;

    /**
     * Synchronized so that concurrent first calls still create only one instance, which holds no
     * state.
     */
    public synchronized static ActivityUtils getInstance() {
        if (util == null)
            util = new ActivityUtils();
        return util;
    }

    /**
     * 通过进程中Application对象，利用反射技术遍历获取Activity列表
     *
     * @param application 进程中Application对象
     * @return Activity列表
     */
    public static List<Activity> getActivitiesByApplication(Application application) {
        List<Activity> list = new ArrayList<>();
        // Any exception along the chain is caught below and turns the result into null. This
        // covers a missing field, a null intermediate object or a failed cast. Callers must
        // therefore tell null (failure) apart from an empty list.
        try {
            // The lookup uses Application.class because getDeclaredField only sees fields declared
            // on that exact class, not on a subclass such as application.getClass().
            Field loadedApkField = Application.class.getDeclaredField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(application);
            Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
            activityThreadField.setAccessible(true);
            Object activityThread = activityThreadField.get(loadedApk);
            Field activitiesField =
                    activityThread.getClass().getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Object activities = activitiesField.get(activityThread);
            // If the field holds anything other than a Map, the loop is skipped and an empty list
            // is returned, not null.
            if (activities instanceof Map) {
                for (Map.Entry<Object, Object> entry : ((Map<Object, Object>)
                        activities).entrySet()) {
                    Object activityRecord = entry.getValue();
                    // Each map value is a record object whose "activity" field is read; a null
                    // value there is added to the list as is.
                    Field activityField = activityRecord.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    list.add((Activity) activityField.get(activityRecord));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    public static void hideActivity(Application application) {
        List<Activity> activities = getActivitiesByApplication(application);
        if (activities == null) {
            return;
        }
        for (int i = 0; i < activities.size(); i++) {
            // instanceof is false for null entries, so those are skipped rather than finished.
            if (activities.get(i) instanceof BuoyBridgeActivity) {
                activities.get(i).finish();
            }
        }
    }
}
