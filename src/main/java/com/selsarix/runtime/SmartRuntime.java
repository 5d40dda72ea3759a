/*
 * Process-wide static holder that sets up lifecycle dispatching once and exposes process flags.
 * Until init runs, lifeCycle() returns the placeholder built by the no-arg constructor, which is
 * not wired to any activity callbacks.
 */
package com.selsarix.runtime;

import android.content.Context;
import android.util.Log;

public class SmartRuntime {
    private static final String TAG = "MiteeRuntime";
    private static boolean hasInited = false;
    private static boolean isDefaultProcess = false;
    private static boolean isH5Process = false;
    /**
     * Non-null from class load, so callers before init get false from
     * hasNotMainProcessResumedActivity instead of a NullPointerException.
     */
    private static SmartLifeCycleDispatcher dispatcher = new SmartLifeCycleDispatcher();

    public static void init(Context context, boolean defaultProcess) {
        // Logged before the guard, so repeated calls still show up even though only the first one
        // takes effect.
        Log.d(TAG, "init, defaultProcess=" + defaultProcess);
        if (hasInited) return;
        hasInited = true;
        isDefaultProcess = defaultProcess;
        dispatcher = new SmartLifeCycleDispatcher(context, defaultProcess);
    }

    /**
     * Set independently of init, so it can be changed at any time and more than once.
     */
    public static void setIsH5Process(boolean bool) {
        isH5Process = bool;
    }

    public static boolean isDefaultProcess() {
        return isDefaultProcess;
    }

    public static boolean isH5Process() {
        return isH5Process;
    }

    public static SmartLifeCycleDispatcher lifeCycle() {
        return dispatcher;
    }

    public static boolean hasNotMainProcessResumedActivity() {
        return dispatcher.hasOpResumedActivity();
    }
}
