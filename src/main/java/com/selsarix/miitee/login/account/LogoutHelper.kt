/*
 * Logout clears every stored login locally and tells the server in the background, so signing out
 * never waits on the network. Once registerKickOff runs, the singleton subscribes to
 * UserKickOffEvent. Each kick-off shows a tip, runs the same logout and opens LoginActivity from
 * the application context.
 */
package com.selsarix.miitee.login.account

import android.util.Log
import com.selsarix.miitee.R
import com.selsarix.miitee.login.LoginActivity
import com.selsarix.miitee.repository.Repository
import com.selsarix.miitee.repository.service.LoginRepository
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.imlib.UserKickOffEvent
import com.selsarix.mitee.user.MiteeUserInfo
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.UserInfoHelper
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.event.AccountChangeEvent
import com.selsarix.mitee.user.event.MiteeUserChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Signs the user out: the server's session, the accounts kept on this device and the IM login.
 * Once registerKickOff has run, being signed in elsewhere signs out here and opens the login.
 */
class LogoutHelper private constructor() {

    companion object {
        private const val TAG = "MiteeUser"
        private val instance = LogoutHelper()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun logout() {
            val accessToken = UserManager.getUserInfo()?.access_token
            Log.d(TAG, "logout, hasToken=${!accessToken.isNullOrEmpty()}")
            if (!accessToken.isNullOrEmpty()) {
                // The server call runs on MiteeIOThread and its result is ignored. The local
                // clearing below goes ahead at once, and with no token only the local clearing
                // happens.
                MiteeIOThread.execute { HttpApi.get(HttpModule.ACCOUNT).getLogout(accessToken) }
            }
            // All three stores are cleared before the events go out, so subscribers that read them
            // already see no user.
            Repository.get(LoginRepository::class.java).saveSelsarixUserInfo(null)
            UserManager.saveUserInfo(null)
            UserInfoHelper.saveImUserInfo(null)
            // No user info: the IM layer signs out.
            EventBus.getDefault().post(MiteeUserChangeEvent())
            // The cast fixes which AccountChangeEvent constructor receives the null user.
            EventBus.getDefault().post(AccountChangeEvent(null as MiteeUserInfo?))
        }
    }

    fun registerKickOff() {
        // Repeated calls register only once. Nothing here unregisters, so the singleton keeps
        // listening for the life of the process.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKickOff(event: UserKickOffEvent) {
        Log.d(TAG, "kicked off")
        ToastHelper.getInstance().showLong(UserGlobal.appContext.getString(R.string.miitee_kick_off_tip))
        logout()
        LoginActivity.start(UserGlobal.appContext)
    }
}
