/*
 * Hosts the account-unregistration flow in one container and swaps among a request page, a
 * request-success page and an already-scheduled page. start passes an optional recovery token and
 * deletion timestamp as extras. onCreate reads them back, and checkStatus picks the first page
 * from them. Each page gets the same listener, which sends the page's events back here: on success
 * the user is logged out and the success page appears, interrupt trades the recovery token for a
 * new login, and go-to-login moves to the login screen.
 */
package com.selsarix.miitee.login.secure.unregister_account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.homepage.MainActivity
import com.selsarix.miitee.login.LoginActivity
import com.selsarix.miitee.login.account.LogoutHelper
import com.selsarix.miitee.login.viewmodel.LoginViewModel
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.tv.utils.UI
import com.selsarix.mitee.user.MiteeUserInfo
import com.selsarix.mitee.user.UserManager
import com.selsarix.runtime.RuntimeHelper
import com.tencent.trtc.screenshare.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UnregisterAccountActivity: BaseActivity() {

    companion object {
        /**
         * Each extra is added only when its argument is non-null; otherwise the activity falls
         * back to a null token and a timestamp of -1.
         */
        fun start(context: Context, recoveryToken: String? = null, deleteTimestamp: Long? = null) {
            val intent = Intent()
            intent.setClass(context, UnregisterAccountActivity::class.java)
            // an Intent is never an Activity, so the flag is always added
            if ((intent as Any) !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (recoveryToken != null) {
                intent.putExtra("recovery_token", recoveryToken)
            }
            if (deleteTimestamp != null) {
                intent.putExtra("delete_timestamp", deleteTimestamp)
            }
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private val containerLayout: FrameLayout? by UI.bindView(this, com.google.android.material.R.id.container)

    private val tag = "MiteeUser"

    private var requestFragment: UnregisterAccountRequestFragment? = null
    private var requestSuccessFragment: UnregisterAccountRequestSuccessFragment? = null

    private var alreadyFragment: UnregisterAccountAlreadyFragment? = null

    private var recoveryToken: String? = null

    /**
     * A value of -1 means no timestamp was passed, and checkStatus treats every value not above
     * zero the same way.
     */
    private var deleteTimestamp: Long = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.translucent(this)
        StatusBarHelper.setLightMode(this)
        setContentView(R.layout.activity_unregister_account)
        initView()
        // These are read before checkStatus runs because checkStatus chooses the page from these
        // two values.
        recoveryToken = intent.getStringExtra("recovery_token")
        deleteTimestamp = intent.getLongExtra("delete_timestamp", -1)
        Log.d(tag, "UnregisterAccountActivity onCreate with recovery_token=${if (recoveryToken.isNullOrEmpty()) "" else "***"}, delete_timestamp=${deleteTimestamp}")
        checkStatus()
    }

    private fun checkStatus() {
        val state = 0
        Log.d(tag, "UnregisterAccountActivity checkStatus: $state")
        // The already-scheduled page needs both a non-empty token and a positive timestamp. For
        // example, a token with timestamp -1 (extra missing) falls through to the request page, as
        // does a missing token.
        if (!TextUtils.isEmpty(recoveryToken)) {
            if (deleteTimestamp > 0) {
                showAlreadyFragment(recoveryToken!!, deleteTimestamp!!)
            } else {
                showRequestUnregisterFragment()
            }
        } else {
            showRequestUnregisterFragment()
        }
    }

    private fun initView() {
        findViewById<View>(R.id.back)?.setOnClickListener {
            onBackClick()
        }
    }

    /**
     * All three pages share this listener through setCallback, so their events drive this
     * activity's navigation.
     */
    private val listener = object : UnregisterCallback {

        override fun onUnregisterSuccess() {
            Log.d(tag, "onDoUnregisterAccountRequestSuccess")

            // The runtime is released and the user logged out before the container switches to the
            // success page.
            RuntimeHelper.release(this@UnregisterAccountActivity)
            LogoutHelper.logout()

            showRequestSuccessFragment()
        }

        override fun onInterruptCancel() {
            Log.d(tag, "onInterruptCancelAccountClick")
            interruptCancelAccount()
        }

        override fun onGoToLogin() {
            // finish removes this screen, so going back from login does not return to the
            // unregistration flow.
            LoginActivity.start(this@UnregisterAccountActivity)
            finish()
        }

    }

    private fun onBackClick() {
        finish()
    }

    private fun requestUnregisterAccount(accessToken: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            val response = ApiFactory.accountApi(HttpConfig2.DEFAULT)?.requestUnregister(accessToken, UserManager.getUserInfo().refresh_token)
            Log.d(tag, "requestUnregisterAccount resp=$response")
            val data = response?.data
            if (response?.isSuccess == true && data != null) {
                lifecycleScope.launch(Dispatchers.Main) {
                    showRequestSuccessFragment()
                }
            } else {
                var errorMsg = getString(R.string.unregister_account_request_failed)
                response?.let { errorMsg += it.toDisplayString() }
                ToastHelper.getInstance().showToast(errorMsg)
            }
        }
    }

    private fun showRequestUnregisterFragment() {
        val userInfo: MiteeUserInfo? = UserManager.getUserInfo()
        Log.d(tag, "showRequestUnregisterFragment, userInfo=$userInfo")
        // TextUtils.isEmpty covers both missing user info and a missing token; in either case the
        // user sees a tip and the screen closes without adding a page.
        if (TextUtils.isEmpty(userInfo?.access_token)) {
            ToastHelper.getInstance().showTip(getString(R.string.unregister_account_need_login))
            finish()
            return
        }

        // Each show method creates its fragment once, reuses it, attaches the listener again and
        // replaces whatever page is in the container.
        if (requestFragment == null) {
            requestFragment = UnregisterAccountRequestFragment()
        }
        requestFragment?.setCallback(listener)
        requestFragment?.let {
            val ts = supportFragmentManager.beginTransaction()
            ts.replace(containerLayout!!.id, it, it.tag)
            // commitAllowingStateLoss lets the swap go through even after the activity state was
            // saved, but the change may then be lost when the activity is restored.
            ts.commitAllowingStateLoss()
        }
    }

    private fun showRequestSuccessFragment() {
        if (requestSuccessFragment == null) {
            requestSuccessFragment = UnregisterAccountRequestSuccessFragment()
        }
        requestSuccessFragment?.setCallback(listener)
        requestSuccessFragment?.let {
            val ts = supportFragmentManager.beginTransaction()
            ts.replace(containerLayout!!.id, it, it.tag)
            ts.commitAllowingStateLoss()
        }
    }

    private fun showAlreadyFragment(recoveryToken: String, deleteTimestamp: Long) {
        if (alreadyFragment == null) {
            alreadyFragment = UnregisterAccountAlreadyFragment()
        }
        // The already-scheduled page gets the token and timestamp as arguments, under the same
        // keys the intent used.
        alreadyFragment?.arguments = Bundle().apply {
            putString("recovery_token", recoveryToken)
            putLong("delete_timestamp", deleteTimestamp)
        }
        alreadyFragment?.setCallback(listener)
        alreadyFragment?.let {
            val ts = supportFragmentManager.beginTransaction()
            ts.replace(containerLayout!!.id, it, it.tag)
            ts.commitAllowingStateLoss()
        }
    }

    private fun interruptCancelAccount() {
        lifecycleScope.launch(Dispatchers.IO) {
            // The recovery token from the intent is traded for a new login. On success the new
            // access token is stored, the response goes to LoginViewModel, the main screen opens
            // and this one closes.
            val response = ApiFactory.accountApi(HttpConfig2.DEFAULT).login(9, recoveryToken)
            Log.d(tag, "interruptCancelAccount login resp=$response")
            val cookie = response?.data
            if (response?.isSuccess == true && cookie != null) {
                UserManager.updateAccessToken(cookie.access_token)
                LoginViewModel.handleLoginResp(response)
                MainActivity.start(this@UnregisterAccountActivity)
                finish()
            } else {
                // On a failed or empty response the user stays on the current page and sees only a
                // toast.
                ToastHelper.getInstance().showToast(getString(R.string.unregister_account_interrupt_failed))
            }
        }
    }

}
