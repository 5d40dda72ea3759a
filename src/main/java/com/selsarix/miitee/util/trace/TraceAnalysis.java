/*
 * Reports app-start and activity lifecycle points to LaunchManager, with one fixed tag per phase
 * and a flag marking begin (true) or end (false). The app-level methods come in pairs for
 * attachBaseContext and onCreate, and callers bracket each phase with the begin and end call. Each
 * call catches Throwable, so a failure inside the SDK only prints a stack trace and never breaks
 * the lifecycle callback.
 */
package com.selsarix.miitee.util.trace;

import android.app.Activity;
import android.app.Application;

import com.selsarix.miitee.util.logger.SSLog;
import com.efs.sdk.launch.LaunchManager;

/**
 * 耗时统计，使用efs的LaunchManager
 */
public class TraceAnalysis {

    private static final String TAG = "MiteeLog";

    /**
     * Must be paired with endAttach under the same "app_attachBaseContext" tag.
     */
    public static void beginAttach(Application application) {
        try {
            LaunchManager.onTraceApp(application, "app_attachBaseContext", true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void endAttach(Application application) {
        try {
            LaunchManager.onTraceApp(application, "app_attachBaseContext", false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Must be paired with endOnCreate under the "app_onCreate" tag.
     */
    public static void beginOnCreate(Application application) {
        try {
            LaunchManager.onTraceApp(application, "app_onCreate", true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void endOnCreate(Application application) {
        try {
            LaunchManager.onTraceApp(application, "app_onCreate", false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Logs the activity through SSLog before tracing "page_onCreate" with true.
     */
    public static void activityOnCreate(Activity activity) {
        SSLog.d(TAG, "start trace activity : " + activity);
        try {
            LaunchManager.onTracePage(activity, "page_onCreate", true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void activityOnRestart(Activity activity) {
        try {
            LaunchManager.onTracePage(activity, "page_onReStart", true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void activityOnStart(Activity activity) {
        try {
            LaunchManager.onTracePage(activity, "page_onStart", true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The only page-level call that passes false.
     */
    public static void endActivityOnResume(Activity activity) {
        try {
            LaunchManager.onTracePage(activity, "page_onResume", false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Passes true, just as the onCreate, onRestart and onStart calls do.
     */
    public static void activityOnStop(Activity activity) {
        try {
            LaunchManager.onTracePage(activity, "page_onStop", true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
