/*
 * Base for per-process lifecycle dispatchers that tracks created and resumed activities and
 * decides whether an activity should trigger a login. Created activities are added on create and
 * removed on destroy. Resumed ones are added on resume and removed on pause, so the resumed set
 * holds the activities currently between those two calls. loginCheck filters out exempt activities
 * before calling the subclass's startLogin.
 */
package com.selsarix.runtime.dispatcher;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.selsarix.runtime.UnLoginable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseLifecycleDispatcher {

    protected final static String TAG = "MiteeRuntime";

    /**
     * Hash sets, so a repeated callback for the same activity adds no duplicate, and iteration
     * order is unspecified.
     */
    protected Set<Activity> resumedActivitySet = new HashSet<>();
    protected Set<Activity> createdActivitySet = new HashSet<>();

    protected Context context;

    /**
     * Exact fully qualified class names that are exempt from the login check; subclasses of these
     * are not matched.
     */
    protected List<String> ignoreLoginList = Arrays.asList("com.chuanglan.shanyan_sdk.view.CmccLoginActivity", "com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity",
            "com.chuanglan.shanyan_sdk.view.CTCCPrivacyProtocolActivity","com.allenliu.versionchecklib.v2.ui.UIActivity");

    public BaseLifecycleDispatcher(Context context) {
        this.context = context;
    }

    public boolean hasResumedActivity(){
        return getResumedActivity() != null;
    }

    /**
     * Logs every tracked activity, then returns whichever one the set's iteration yields first,
     * not necessarily the most recent; returns null when the set is empty.
     */
    public Activity getCreateActivity() {
        if (createdActivitySet.size() > 0) {
            for (Activity value : createdActivitySet) {
                Log.d(TAG, "hasCreateActivity : " + value);
            }
            return (Activity) createdActivitySet.toArray()[0];
        }
        return null;
    }
    /**
     * Same rule as getCreateActivity, applied to the resumed set; hasResumedActivity is true
     * exactly when this returns non-null.
     */
    public Activity getResumedActivity(){
        if (resumedActivitySet.size() > 0) {
            for (Activity value : resumedActivitySet) {
                Log.d(TAG, "hasResumedActivity : " + value);
            }
            return (Activity) resumedActivitySet.toArray()[0];
        }
        return null;
    }

    public void onActivityCreate(Activity activity) {
        Log.d(TAG, "** onActivityCreate : " + activity);
        createdActivitySet.add(activity);
    }

    public void onActivityPause(Activity activity) {
        Log.d(TAG, "onActivityPause : " + activity);
        Log.d(TAG, "-- onActivityPaused : " + activity);
        resumedActivitySet.remove(activity);
        if (resumedActivitySet.isEmpty()) {
            Log.d(TAG, "resumedActivitySet is empty now !");
        }
    }

    /**
     * Stop only logs, because resumed membership already ended at pause.
     */
    public void onActivityStop(Activity activity) {
        Log.d(TAG, "onActivityStop : " + activity);
        Log.d(TAG, "-- onActivityStop : " + activity);
    }

    public void onActivityResume(Activity activity) {
        Log.d(TAG, "onActivityResume : " + activity);
        Log.d(TAG, "++ onActivityResumed : " + activity);
        resumedActivitySet.add(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "xx onActivityDestroyed : " + activity);
        createdActivitySet.remove(activity);
    }

    protected abstract void startLogin(Context context);

    /**
     * Example: an activity that implements UnLoginable, or one whose getClass().getName() equals a
     * listed entry, returns before startLogin; any other context goes on to startLogin.
     */
    protected void loginCheck(Context activity) {
        if (activity instanceof UnLoginable) {
            Log.d(TAG, "activity is UnLoginable, not check is login.");
            return;
        }
        if (ignoreLoginList.contains(activity.getClass().getName())) {
            Log.d(TAG, "activity is in ignoreLoginList, not check is login.");
            return;
        }
        startLogin(activity);
    }
}
