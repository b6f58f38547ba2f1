/*
 * Keeps one shared, ordered record of open activities, with the newest at the end of a Vector.
 * pushActivity adds an activity or moves it to the top, popActivity drops it without finishing it,
 * and currentActivity reads the last element. The Vector is made on the first push, so before that
 * currentActivity returns null and size returns 0. Stack dumps go to the debug log only while
 * Logger.isDebugEnabled() is true.
 */
package com.obdarex.common.util;

import android.app.Activity;
import android.util.Log;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * App的Activity管理类，以堆栈的方式管理打开的Activity。
 * push一个Activity的时候调用{@link ActivityStack#pushActivity(Activity)}，
 * 关闭一个Activity的时候调用{@link ActivityStack#popActivity(Activity)}方法
 */

public class ActivityStack {
    private static ActivityStack instance;
    private  Vector<Activity> activities;
    private  AtomicInteger activityCount = new AtomicInteger();
    private boolean ignoreFlagOne = false;
    private boolean ignoreFlagTwo = false;
    private String tag= "ActivityStack";

    private ActivityStack() {
        activityCount.set(0);
    }


    /**
     * Creates the instance on the first call and returns that same one after that.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void popActivity(Activity activity) {
        removeActivity(activity, false);
    }

    /**
     * With finish true, an activity that is not already finishing is finished before it is
     * removed; popActivity passes false, so it only drops the entry. A null activity is ignored.
     */
    private void removeActivity(Activity activity, Boolean finish) {
        if (activity != null) {
            if (finish) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            if (activities != null) {
                activities.remove(activity);
            }
            if (Logger.isDebugEnabled()) {
                for (Activity a : activities) {
                    logStackEvent(tag, "activity stack pop " + activities.size() + "  " + a.getClass().getName());
                }
            }
        }
    }
    /**
     * 取栈顶的activity需要调用{@link ActivityStack#currentActivity()}，
     * 删除某个activity需要调用{@link ActivityStack#popActivity(Activity)}
     */
    public void pushActivity(Activity activity) {
        if (activities == null) {
            activities = new Vector<Activity>();
        }
        // 即使在栈中存在也删掉，避免重复
        activities.remove(activity);
        // Appending after the removal makes the activity the top: pushing A, B, then A again
        // leaves [B, A], so currentActivity returns A.
        activities.add(activity);
        Logger.debugLog("activity stack pushActivity:"+activity);
        if (Logger.isDebugEnabled()) {
            for (Activity a : activities) {
                // The first destroyed entry found is popped and the loop ends there, so one push
                // clears at most one such entry, and only while debug logging is on.
                if(a.isDestroyed()){
                    Logger.debugLog("activity stack remove isDestroyed:"+a);
                    popActivity(a);
                    return;
                }
                logStackEvent(tag, "activity stack push size:" + activities.size() + "   " + a.getClass().getName());
            }
        }
    }

    public Activity currentActivity() {
        if (activities != null && activities.size() > 0) {
            return activities.get(activities.size() - 1);
        } else {
            return null;
        }
    }

    public int size() {
        return activities != null ? activities.size() : 0;
    }


    void logStackEvent(String tag, String content) {
            Log.d(tag, content);
    }

}
