/*
 * Dispatcher for the default process that uses activity creation as the point to check login. Its
 * lifecycle overrides only log and do not call super, so these callbacks never update the
 * inherited created and resumed sets. Create also runs loginCheck, which reaches startLogin for
 * non-exempt activities.
 */
package com.selsarix.runtime.dispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selsarix.miitee.repository.Repository;
import com.selsarix.miitee.repository.service.LoginRepository;

import java.util.HashSet;
import java.util.Set;

public class MainLifeCycleDispatcher extends BaseLifecycleDispatcher {

    private Set<Integer> opCreatedActivitySet = new HashSet<>();
    private Set<Integer> opResumedActivitySet = new HashSet<>();


    public MainLifeCycleDispatcher(Context context) {
        super(context);
        bindH5Process();
    }

    /**
     * Reads this class's own op set, not the inherited resumedActivitySet.
     */
    public boolean hasOpResumedActivity() {
        return !opResumedActivitySet.isEmpty();
    }

    public boolean hasOpCreatedActivity() {
        return !opCreatedActivitySet.isEmpty();
    }
    public Activity getCreateActivity() {
        return super.getCreateActivity();
    }

    @Override
    public void onActivityCreate(Activity activity) {
        Log.d(TAG, "** onActivityCreate : " + activity);
        loginCheck(activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
        Log.d(TAG, "onActivityPause : " + activity);
    }

    @Override
    public void onActivityStop(Activity activity) {
        Log.d(TAG, "onActivityStop : " + activity);
    }

    @Override
    public void onActivityResume(Activity activity) {
        Log.d(TAG, "onActivityResume : " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "xx onActivityDestroyed : " + activity);
    }


    private void bindH5Process() {
        Log.d(TAG, "bindH5Process");


    }

    @Override
    protected void startLogin(Context activity) {
        // A null user info from the login repository means no user is logged in; otherwise nothing
        // is started.
        if (Repository.get(LoginRepository.class).querySelsarixUserInfo() == null) {
            Log.d(TAG, "not login now, start login");
            Intent intent = new Intent();
            // Limits the implicit LOGIN action to this app's own package, so only a component
            // inside it can resolve the intent.
            intent.setPackage(activity.getPackageName());
            intent.setAction("com.selsarix.tvpi.LOGIN");
            activity.startActivity(intent);
        }
    }

}
