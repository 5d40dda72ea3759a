/*
 * Drives sign-in for LoginActivity and holds the static steps that other code reuses to keep a
 * backend account. Phone login first gets the phone-login account from LoginRepository and saves
 * it, then exchanges its token for a backend account. WeChat login exchanges the app's code
 * directly. Every backend answer goes through handleLoginResp, which saves the account and posts
 * MiteeUserChangeEvent. Results reach the screen through three LiveData set with postValue, so
 * callbacks may come from any thread.
 */
package com.selsarix.miitee.login.viewmodel

import android.text.TextUtils
import android.util.Log
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import com.selsarix.miitee.base.mvvm.BaseViewModel
import com.selsarix.miitee.login.account.SelsarixUserInfo
import com.selsarix.miitee.login.secure.unregister_account.UnregisterAccountActivity
import com.selsarix.miitee.repository.Repository
import com.selsarix.miitee.repository.callback.RepositoryCallback
import com.selsarix.miitee.repository.service.LoginRepository
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.account.MiteeAccountCookie
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.okhttp.HttpSubscribe
import com.selsarix.mitee.http.okhttp.HttpThrowable
import com.selsarix.mitee.imlib.core.ImManager
import com.selsarix.mitee.user.LoginUserType
import com.selsarix.mitee.user.MiteeUserInfo
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.event.MiteeUserChangeEvent
import org.greenrobot.eventbus.EventBus

/**
 * Signing in: the Selsarix account (phone and captcha) or WeChat, then the Miitee account that
 * the backend gives for it. Once that is kept, the IM layer signs in and posts AccountChangeEvent.
 */
class LoginViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "MiteeLogin"

        /**
         * The account is being deleted: the answer carries the token that stops the deletion.
         */
        const val ACCOUNT_DELETING = 480007

        /**
         * Keeps the Miitee account of a successful login and lets the IM layer sign in with it. A
         * login refused because the account is being deleted opens UnregisterAccountActivity,
         * which can stop the deletion. True when the user is signed in.
         */
        @JvmStatic
        fun handleLoginResp(resp: MiteeBaseResp<MiteeAccountCookie?>?, isMiteeLogin: Boolean = false): Boolean {
            Log.d(TAG, "handleLoginResp, code=${resp?.code}")
            val cookie = resp?.data
            // All three conditions must hold. A success code with no data or an empty access token
            // counts as a failure.
            if (resp?.isSuccess() == true && cookie != null && !TextUtils.isEmpty(cookie.access_token)) {
                val userInfo = MiteeUserInfo()
                userInfo.access_token = cookie.access_token
                userInfo.refresh_token = cookie.refresh_token
                userInfo.at_expire_time = cookie.at_expire_time
                userInfo.rt_expire_time = cookie.rt_expire_time
                // The account is saved before the event, so subscribers reading UserManager find
                // the new account.
                UserManager.saveUserInfo(userInfo)
                postUserChange(userInfo, isMiteeLogin)
                return true
            }
            // Example: code 480007 with a recovery token opens UnregisterAccountActivity and still
            // returns false. Without the token, nothing opens.
            if (resp?.code == ACCOUNT_DELETING && !TextUtils.isEmpty(cookie?.recovery_token)) {
                UnregisterAccountActivity.start(UserGlobal.appContext, cookie?.recovery_token, cookie?.delete_timestamp)
            }
            return false
        }

        /**
         * Makes sure the Miitee account of the signed-in user is usable, and signs the IM layer in
         * with it unless it is: the kept token while the server takes it, else a new one from the
         * refresh token, else a new login with the Selsarix token. True when the user is signed in.
         */
        @JvmStatic
        @WorkerThread
        fun checkMiteeUser(selsarixToken: String?, isMiteeLogin: Boolean): Boolean {
            val account = HttpApi.get(HttpModule.ACCOUNT)
            val userInfo = UserManager.getUserInfo()
            val token = userInfo?.access_token
            // Example: a kept token that the server accepts returns true at once. The user change
            // is posted only when the IM layer is not already signed in.
            if (!TextUtils.isEmpty(token) && account.getUserInfoSyn(token)?.isSuccess() == true) {
                if (!ImManager.getInstance().isLoggedIn) {
                    postUserChange(userInfo, isMiteeLogin)
                }
                return true
            }
            Log.d(TAG, "checkMiteeUser: the kept token is not taken")
            if (!TextUtils.isEmpty(userInfo?.refresh_token)) {
                // A refresh answer that is not a success falls through to the phone-login token
                // rather than returning false.
                val refreshed = account.refreshUser(userInfo?.refresh_token)
                if (refreshed?.isSuccess() == true) {
                    return handleLoginResp(refreshed, isMiteeLogin)
                }
            }
            // With no phone-login token to log in with, the user stays signed out.
            if (TextUtils.isEmpty(selsarixToken)) {
                return false
            }
            // handleLoginResp may still return false here, for example for an account being
            // deleted.
            return handleLoginResp(account.loginSyn(LoginUserType.TYPE_SELSARIX, selsarixToken), isMiteeLogin)
        }

        private fun postUserChange(userInfo: MiteeUserInfo?, isMiteeLogin: Boolean) {
            val event = MiteeUserChangeEvent()
            event.info = userInfo
            // isMiteeLogin only travels in the event; subscribers decide what it changes.
            event.isMiteeLogin = isMiteeLogin
            EventBus.getDefault().post(event)
        }
    }

    /**
     * The captcha a test server sends back each time one is sent (null from a real one).
     */
    val captchaLiveData = MutableLiveData<String?>()

    /**
     * True once the user is signed in, or sent on to stop the deletion of the account.
     */
    val loginLiveData = MutableLiveData<Boolean>()

    /**
     * What a failed step says.
     */
    val errorLiveData = MutableLiveData<String?>()

    fun requestCaptcha(mobile: String) {
        Repository.get(LoginRepository::class.java).requestCaptcha(mobile)
            .setCallback(object : RepositoryCallback.Default<String?>() {
                override fun onSuccess(data: String?) {
                    // Posts whatever the repository returns, including null.
                    captchaLiveData.postValue(data)
                }

                override fun onFailed(e: Throwable?) {
                    errorLiveData.postValue(e?.message)
                }
            })
    }

    fun login(mobile: String, captcha: String) {
        Repository.get(LoginRepository::class.java).login(mobile, captcha)
            .setCallback(object : RepositoryCallback.Default<SelsarixUserInfo?>() {
                override fun onSuccess(data: SelsarixUserInfo?) {
                    // The account is saved before the backend exchange, so it is kept even if that
                    // exchange fails.
                    Repository.get(LoginRepository::class.java).saveSelsarixUserInfo(data)
                    // LoginSubscribe(false): the phone-login account was just saved, so none is
                    // made from the backend token.
                    HttpApi.get(HttpModule.ACCOUNT).login(LoginUserType.TYPE_SELSARIX, data?.access_token, LoginSubscribe(false))
                }

                override fun onFailed(e: Throwable?) {
                    errorLiveData.postValue(e?.message)
                }
            })
    }

    /**
     * The code the WeChat app gave back (WechatLoginEvent).
     */
    fun loginByWechat(code: String?) {
        // A null code is passed straight to the server. Its answer, success or error, lands in
        // LoginSubscribe.
        HttpApi.get(HttpModule.ACCOUNT).loginByWechat(code, LoginSubscribe(true))
    }

    /**
     * Inner so its callbacks can post to this view model's LiveData. handleLoginResp is called
     * with isMiteeLogin left false for both login kinds.
     */
    private inner class LoginSubscribe(private val wechat: Boolean) : HttpSubscribe<MiteeBaseResp<MiteeAccountCookie?>?> {
        override fun onSuccess(resp: MiteeBaseResp<MiteeAccountCookie?>?) {
            // A login refused because the account is being deleted has gone on to stop that.
            if (handleLoginResp(resp)) {
                if (wechat) {
                    // A WeChat sign-in has no Selsarix account: the Miitee token stands for it, so
                    // that the screens count the user as signed in.
                    val userInfo = SelsarixUserInfo()
                    userInfo.access_token = resp?.data?.access_token
                    Repository.get(LoginRepository::class.java).saveSelsarixUserInfo(userInfo)
                }
                // LoginActivity closes when it receives this value.
                loginLiveData.postValue(true)
            } else if (resp?.code == ACCOUNT_DELETING) {
                // Also true, so LoginActivity closes. handleLoginResp has already opened the
                // deletion screen if a recovery token came back.
                loginLiveData.postValue(true)
            } else {
                // Any other refusal shows the server's message, or the generic failure text when
                // that message is empty.
                errorLiveData.postValue(resp?.msg)
            }
        }

        override fun onError(e: HttpThrowable?) {
            // Transport failures report the throwable's message; a null message falls back the
            // same way.
            errorLiveData.postValue(e?.message)
        }
    }
}
