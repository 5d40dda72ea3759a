/*
 * Routes Android activity lifecycle callbacks to one of two dispatchers chosen per process. The
 * default process gets a MainLifeCycleDispatcher, which is also kept in its own field so
 * resumed-activity queries can reach it; any other process gets an OpLifeCycleDispatcher. An
 * anonymous ActivityLifecycleCallbacks records tracing for create, start, resume and stop, and
 * hands create, resume, pause, stop and destroy to the chosen dispatcher. Where a step does both,
 * tracing runs before dispatch.
 */
package com.selsarix.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.selsarix.miitee.util.trace.TraceAnalysis;
import com.selsarix.runtime.dispatcher.BaseLifecycleDispatcher;
import com.selsarix.runtime.dispatcher.MainLifeCycleDispatcher;
import com.selsarix.runtime.dispatcher.OpLifeCycleDispatcher;

public class SmartLifeCycleDispatcher {
    private static final String TAG = "MiteeRuntime";

    private Context context;
    private BaseLifecycleDispatcher dispatcher;
    private boolean defaultProcess = false;
    private MainLifeCycleDispatcher mainDispatcher;

    /**
     * Leaves every field null, so hasOpResumedActivity returns false; SmartRuntime holds an
     * instance built this way until init runs.
     */
    public SmartLifeCycleDispatcher() {

    }

    public SmartLifeCycleDispatcher(Context context, boolean isDefaultProcess) {
        super();
        this.context = context;
        if (isDefaultProcess) {
            // mainDispatcher is assigned only in this branch, so it stays null in non-default
            // processes.
            mainDispatcher = new MainLifeCycleDispatcher(context);
            dispatcher = mainDispatcher;
        } else dispatcher = new OpLifeCycleDispatcher(context);
        defaultProcess = isDefaultProcess;

        // Tracing callbacks, which also feed the dispatcher, register only when the Application
        // itself is passed in. Any other Context skips them.
        if (context instanceof Application) {

            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    TraceAnalysis.activityOnCreate(activity);
                    dispatcher.onActivityCreate(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Start is traced but not dispatched, since the dispatchers have no start
                    // hook.
                    TraceAnalysis.activityOnStart(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    TraceAnalysis.endActivityOnResume(activity);
                    dispatcher.onActivityResume(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    dispatcher.onActivityPause(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    TraceAnalysis.activityOnStop(activity);
                    dispatcher.onActivityStop(activity);
                }

                // Saved instance state is neither traced nor dispatched.
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    dispatcher.onActivityDestroyed(activity);
                }
            });
        }
    }

    /**
     * In a non-default process mainDispatcher is null, so this returns false without consulting
     * any dispatcher.
     */
    public boolean hasOpResumedActivity() {
        return mainDispatcher != null && mainDispatcher.hasOpResumedActivity();
    }

}
