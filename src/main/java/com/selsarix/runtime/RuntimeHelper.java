/*
 * A static set, guarded by the class lock, tracks the attached activities.
 */
package com.selsarix.runtime;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the app's open screens (BaseActivity attaches and detaches them), so that release can
 * close all but the current one, e.g. once the account is gone.
 */
public class RuntimeHelper {

    /**
     * Weak keys let a finished activity that was never detached be collected instead of kept.
     */
    private static final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<>());

    public static synchronized void attach(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void detach(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every attached screen other than current.
     */
    public static void release(Activity current) {
        ArrayList<Activity> others;
        synchronized (RuntimeHelper.class) {
            // The set is copied under the lock and finish runs outside it, so the set is never
            // walked while attach or detach change it.
            others = new ArrayList<>(activities);
        }
        for (Activity activity : others) {
            if (activity != current && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
