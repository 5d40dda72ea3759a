/*
 * Holds a loading screen while the TV client's IM session is brought up, then posts a room-join or
 * whiteboard-start request on EventBus. onCreate reads roomId, inviter, traceparent and
 * createWhiteBoard from the intent. If IM is not logged in, it starts a TvManager login and the
 * callback posts the request on success; if IM is logged in, it posts the request at once, or
 * finishes when there is nothing to request. It then registers for events and arms a 30-second
 * timeout. The screen closes on a join-failure event, a screen-count rights notice, login retry
 * exhaustion, the timeout, or any pause, and finish and onDestroy remove the pending timeout.
 */
package com.selsarix.mitee.tv

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.tv.event.JoinActivityFailEvent
import com.selsarix.mitee.tv.event.RightsNotifyEvent
import com.selsarix.mitee.tv.event.ScreenStartWhiteBoardEvent
import com.selsarix.mitee.tv.utils.UI
import com.selsarix.miitee.util.ToastHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MiiteeTVImActivity : AppCompatActivity() {
    /**
     * These fields are filled from the intent in onCreate and read again later by loginCallback.
     */
    private var roomId: String? = null
    private var inviter: String? = null
    private var traceparent: String? = null
    private var createWhiteBoard: Boolean = false
    private val loadingTipsView: TextView? by UI.bindView(this, R.id.loading_tips_tv)

    private val logTag = "MiteeTV"

    /**
     * One instance per activity, used only when IM is not yet logged in.
     */
    private val imLoginManager = TvManager()

    /**
     * 30000 ms: if nothing else closes the screen within 30 s, timeoutRunnable finishes it.
     */
    private val timeoutMillis = 30000L

    override fun finish() {
        // Removing the timeout here means a finish from any path also drops it, so it cannot fire
        // on a closing activity.
        ThreadUtils2.removeCallbacks(timeoutRunnable)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_im_login)
        roomId = intent.getStringExtra("roomId")
        inviter = intent.getStringExtra("inviter")
        traceparent = intent.getStringExtra("traceparent")
        createWhiteBoard = intent.getBooleanExtra("createWhiteBoard", false)
        Log.d(logTag, "MiiteeTVImActivity onCreate!! roomId=$roomId, inviter=$inviter, traceparent=$traceparent, createWhiteBoard=$createWhiteBoard")
        if (createWhiteBoard) {
            loadingTipsView?.text = getString(R.string.tv_wait_im_login_whiteboard)
        }
        val isImLogin = MiteeTVApp.isImLogin()
        Log.d(logTag, "MiiteeTVImActivity onCreate isImLogin=$isImLogin")
        if (!isImLogin) {
            initView()
            imLoginManager.setCallback(loginCallback)
            imLoginManager.login()
        } else {
            // roomId takes priority over createWhiteBoard when both are set; with neither, there
            // is nothing to wait for, so the screen closes at once.
            if (!TextUtils.isEmpty(roomId)) {
                initView()
                // TextUtils.isEmpty returns true for null, so roomId is non-null here and the !!
                // cannot throw.
                EventBus.getDefault().post(MiteeRequestJoinEvent(roomId!!, inviter, traceparent))
            } else if (createWhiteBoard) {
                EventBus.getDefault().post(ScreenStartWhiteBoardEvent().also { event ->
                    event.showLoading = false
                })
            } else {
                finish()
            }
        }
        // Runs on every branch, including right after finish, so unregistering is left to onPause
        // or onDestroy.
        EventBus.getDefault().register(this)

        // Armed on every branch; finish or onDestroy removes it.
        ThreadUtils2.postDelayed(timeoutMillis, timeoutRunnable)

    }

    private fun initView() {

    }

    override fun onDestroy() {
        ThreadUtils2.removeCallbacks(timeoutRunnable)
        super.onDestroy()
        // Checked first because onPause may already have unregistered while finishing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, so the toast and the finish run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJoinFailEvent(event: JoinActivityFailEvent) {
        Log.d(logTag, "onJoinFailEvent $event")
        ToastHelper.getInstance().show("加入房间失败！")
        finish()
    }

    override fun onPause() {
        super.onPause()
        Log.d(logTag, "MiiteeTVImActivity onPause, isFinishing=${isFinishing}")
        // A pause that is not part of finishing closes the screen; a pause while finishing
        // unregisters right away, so no more events reach this activity.
        if (!isFinishing) {
            finish()
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Delivered on a background thread, so the toast is posted through UI.launch.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onRightsNotifyEvent(event: RightsNotifyEvent) {
        Log.d(logTag, "onRightsNotifyEvent: $event")
        val msg = event.msg
        // Acts only when key is "RightsNotify" and subKey is "RoomScreenCountLimitReached"; a null
        // msg fails the first comparison and nothing happens.
        if ("RightsNotify" == msg?.key && "RoomScreenCountLimitReached" == event.msg?.subKey) {
            com.selsarix.miitee.util.UI.launch(this) {
                ToastHelper.getInstance().show(getString(R.string.user_rights_screen_count_limited))
            }
            if (!isFinishing) {
                finish()
            }
        }
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * Repeats the request choice of onCreate's logged-in branch, but with neither roomId nor
     * createWhiteBoard it does not finish, so the timeout or a pause closes the screen.
     */
    private val loginCallback = object : TvManager.TvInitCallback {
        override fun onLoginSuccess() {
            Log.d(logTag, "login IMSDK onSuccess, start join: $roomId")
            if (!TextUtils.isEmpty(roomId)) {
                EventBus.getDefault().post(MiteeRequestJoinEvent(roomId!!, inviter, traceparent))
            } else if (createWhiteBoard) {
                EventBus.getDefault().post(ScreenStartWhiteBoardEvent().also { event ->
                    event.showLoading = false
                })
            }
        }

        override fun onRetryLimitReached() {
            // Both flags are checked so that a late callback does not call finish on an activity
            // that is already closing or destroyed.
            if (!isFinishing && !isDestroyed) {
                Log.d(logTag, "retry login IMSDK count to limit 20")
                finish()
            }
        }

    }

    private val timeoutRunnable = object : Runnable {
        override fun run() {
            Log.d(logTag, "MiiteeTVImActivity loading timeout, isFinishing=${isFinishing}")
            // Skips the call when finish has already started.
            if (!isFinishing) {
                finish()
            }
        }

    }

    companion object {
        fun launch(
            context: Context,
            roomId: String?,
            inviter: String?,
            traceparent: String?,
            createWhiteBoard: Boolean
        ) {
            val intent = Intent()
            intent.setClass(context, MiiteeTVImActivity::class.java)
            // Null or empty values are left out, so onCreate reads null for them; createWhiteBoard
            // is always written.
            if (!TextUtils.isEmpty(roomId)) {
                intent.putExtra("roomId", roomId)
            }
            if (!TextUtils.isEmpty(inviter)) {
                intent.putExtra("inviter", inviter)
            }
            if (!TextUtils.isEmpty(traceparent)) {
                intent.putExtra("traceparent", traceparent)
            }
            intent.putExtra("createWhiteBoard", createWhiteBoard)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
