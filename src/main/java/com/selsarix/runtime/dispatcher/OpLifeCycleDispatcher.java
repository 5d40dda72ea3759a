/*
 * Dispatcher for non-default processes that keeps the inherited activity sets up to date and
 * broadcasts each lifecycle step. Every override calls super first, then posts a
 * SmartLifeCycleEvent with the step name, class name and instance hash code on the default
 * EventBus. The first activity creation in the process also runs a one-time UMConfigure init,
 * gated on the user's agreement flag.
 */
package com.selsarix.runtime.dispatcher;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selsarix.miitee.util.sp.SuperSpUtil;
import com.selsarix.mitee.user.utils.SpUtil;
import com.selsarix.runtime.SmartLifeCycleEvent;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;

public class OpLifeCycleDispatcher extends BaseLifecycleDispatcher {

    private final static String KEY_IS_AGREE_AGREEMENT= "isAgreeAgreement";

    private static boolean addedListener = false;
    /**
     * Static, so the analytics init is attempted at most once per process, across all dispatcher
     * instances.
     */
    public static boolean isUmengInited = false;

    public OpLifeCycleDispatcher(Context context) {
        super(context);
    }

    @Override
    public void onActivityCreate(Activity activity) {
        super.onActivityCreate(activity);
        notifyChange(activity, "create");
        loginCheck(activity);
        if(!isUmengInited){
            // Set before the agreement check, so if agreement is missing now, a later agreement in
            // the same process does not trigger the init from here.
            isUmengInited = true;
            umengCheck(activity);
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        super.onActivityPause(activity);
        notifyChange(activity, "pause");
    }

    @Override
    public void onActivityStop(Activity activity) {
        super.onActivityStop(activity);
        notifyChange(activity, "stop");
    }

    @Override
    public void onActivityResume(Activity activity) {
        super.onActivityResume(activity);
        notifyChange(activity, "resume");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        notifyChange(activity, "destroy");
    }

    private void notifyChange(Activity activity, String type){
        SmartLifeCycleEvent event = new SmartLifeCycleEvent();
        event.life = type;
        event.clsName = activity.getClass().getName();
        // The hash code lets receivers tell apart separate instances of the same activity class.
        event.hashCode = activity.hashCode();
        EventBus.getDefault().post(event);
    }

    @Override
    protected void startLogin(Context context) {
        if (!addedListener) {
            addedListener = true;
        }

    }

    private void umengCheck(Context context){

        boolean isAgree = isAgreement(context);
        Log.d(TAG, "op umeng init, isAgreement="+isAgree);
        if(isAgree){
            UMConfigure.init(context.getApplicationContext(), 1, null);
        }
    }

    /**
     * Agreement holds if either store says so: the boolean store is checked first, then a string
     * store must hold exactly "true". A missing string compares unequal in TextUtils.equals, so it
     * yields false.
     */
    private static boolean isAgreement(Context context){
        boolean isAgree = SpUtil.getBoolean(context, KEY_IS_AGREE_AGREEMENT, false);
        if (isAgree) {
            return true;
        }
        if(TextUtils.equals("true", SuperSpUtil.getString(context, KEY_IS_AGREE_AGREEMENT))){
            return true;
        }
        return false;
    }

}
