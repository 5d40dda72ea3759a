/*
 * Runs a single IM login loop. startInit sets isLooping and runs tryLogin off the caller's thread.
 * Each failed try posts the next try three seconds later, until MAX_RETRY tries have failed. A try
 * fails on an error, on a missing token, or when no answer comes within ten seconds. isLooping
 * keeps a second loop from starting, and it lets only the first success or the final failure
 * report. Listeners are cleared after either outcome, so each one is told once.
 */
package com.selsarix.mitee.tv

import android.util.Log
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.tv.event.TVImInitSuccessEvent
import com.selsarix.mitee.user.UserManager
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Gets the large screen's IM ready: initialises the IM SDK and logs in with the device's token,
 * retrying every few seconds, up to 20 times. init, startInit and login all start one loop.
 */
class TvManager {

    /**
     * Every method has an empty default, so a caller overrides only the outcomes it needs. The
     * manager calls onInitTimeOut, which forwards to onInitTimeout.
     */
    interface TvInitCallback {
        fun onInitSuccess() {}

        fun onLoginSuccess() {}

        fun onInitTimeout() {}

        fun onInitTimeOut() = onInitTimeout()

        fun onRetryLimitReached() {}
    }

    @Volatile
    var isLooping = false
        private set

    private var retryCount = 0
    private var callback: TvInitCallback? = null
    /**
     * Told of the loop's outcome once and then cleared. The copy-on-write list lets the loop
     * iterate while another thread adds.
     */
    private val listeners = CopyOnWriteArrayList<TvInitCallback>()
    private val retryRunnable = Runnable { tryLogin() }
    private val noAnswerRunnable = Runnable { onFailure("no answer") }

    fun setCallback(callback: TvInitCallback?) {
        this.callback = callback
    }

    fun addListener(listener: TvInitCallback?) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener)
    }

    fun addInitCallback(listener: TvInitCallback?) = addListener(listener)

    /**
     * Only registers the listener. The loop starts with init(), login() or startInit().
     */
    fun init(listener: TvInitCallback?) = addListener(listener)

    fun init() = startInit()

    fun login() = startInit()

    @Synchronized
    fun startInit() {
        // A call while a loop runs does nothing, so the running loop keeps its retry count.
        if (isLooping) return
        isLooping = true
        retryCount = 0
        ThreadUtils.runAsync(retryRunnable)
    }

    private fun tryLogin() {
        val im = TencentImManagerImpl.newInstance()
        // Already initialised and logged in counts as success at once, with no login call.
        if (im.isInitOk && im.isLogin) {
            onSuccess()
            return
        }
        im.initSDK(MiteeTVApp.appContext, null)
        val token = UserManager.getUserInfo()?.access_token
        Log.d(TAG, "IM login try ${retryCount + 1}, token=${token != null}")
        if (token == null) {
            onFailure("no access token")
            return
        }
        // loginSdk may end without a callback (an init still running, a login in flight): that
        // counts as a failed try.
        ThreadUtils.postDelayed(ANSWER_TIMEOUT_MS, noAnswerRunnable)
        im.login(token, object : IIMService.IIMActionCallback<String> {
            override fun onSuccess(msg: String?, t: String?) = onSuccess()

            override fun onFailure(code: Int, reason: String?) = onFailure("$code $reason")
        })
    }

    private fun onSuccess() {
        ThreadUtils.cancel(noAnswerRunnable)
        synchronized(this) {
            if (!isLooping) return
            isLooping = false
        }
        Log.d(TAG, "IM login success")
        MiteeTVApp.imLoginSuccess = true
        EventBus.getDefault().post(TVImInitSuccessEvent())
        callback?.onLoginSuccess()
        listeners.forEach { it.onInitSuccess() }
        listeners.clear()
    }

    private fun onFailure(reason: String) {
        ThreadUtils.cancel(noAnswerRunnable)
        // After a success or the final failure, a late error or timeout is dropped here.
        if (!isLooping) return
        Log.d(TAG, "IM login failed : $reason, retry=$retryCount")
        // retryCount counts failed tries. With MAX_RETRY 20, the first failure makes it 1 and
        // posts a retry, and the 20th makes it 20 and ends the loop, so at most 20 tries are made.
        if (++retryCount < MAX_RETRY) {
            ThreadUtils.postDelayed(RETRY_DELAY_MS, retryRunnable)
            return
        }
        isLooping = false
        callback?.onRetryLimitReached()
        listeners.forEach { it.onInitTimeOut() }
        listeners.clear()
    }

    companion object {
        private const val TAG = "MiteeTV"
        private const val MAX_RETRY = 20
        private const val RETRY_DELAY_MS = 3000L
        private const val ANSWER_TIMEOUT_MS = 10000L
    }
}
