package com.tortarel.JustErp.lib.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the activities that register themselves, oldest first, so a flow can close them
 * together. Entries are weak and activities that are gone are skipped.
 */
public class ActivityManagerTool {

    private static ActivityManagerTool sInstance;

    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    private ActivityManagerTool() {
    }

    public static synchronized ActivityManagerTool getActivityManager() {
        if (sInstance == null) {
            sInstance = new ActivityManagerTool();
        }
        return sInstance;
    }

    /** Registers the activity; adding one that is already registered keeps a single entry. */
    public synchronized void add(Activity activity) {
        prune();
        for (WeakReference<Activity> ref : mActivities) {
            if (ref.get() == activity) {
                return;
            }
        }
        mActivities.add(new WeakReference<>(activity));
    }

    /** Finishes every registered activity. */
    public synchronized void finishAllActivity() {
        for (WeakReference<Activity> ref : mActivities) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        mActivities.clear();
    }

    /** Leaving the app: finishes every registered activity. */
    public void exit() {
        finishAllActivity();
    }

    /** Finishes every registered activity except the oldest one still alive. */
    public synchronized void delNotBottomActivity() {
        prune();
        for (int i = mActivities.size() - 1; i >= 1; i--) {
            Activity a = mActivities.get(i).get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
            mActivities.remove(i);
        }
    }

    private void prune() {
        Iterator<WeakReference<Activity>> it = mActivities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a.isFinishing()) {
                it.remove();
            }
        }
    }
}
