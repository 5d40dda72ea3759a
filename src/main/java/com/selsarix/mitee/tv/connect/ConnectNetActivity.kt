/*
 * Full-screen page that shows Wi-Fi connection progress, driven by intents that carry a "state"
 * extra. It builds its presenter and content only when launched with START; any other launch state
 * finishes at once. Later states reach handleStatusChanged in two ways: through onNewIntent, or
 * straight from the broadcast receiver via the static instance. Each final state queues a delayed
 * finish on FinishHandler, and a new START cancels it.
 */
package com.selsarix.mitee.tv.connect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.mitee.tv.ble.BleHelper
import com.selsarix.mitee.tv.connect.presenter.ConnectPresenter
import java.lang.ref.WeakReference

class ConnectNetActivity : AppCompatActivity() {
    private lateinit var presenter: ConnectPresenter

    /**
     * Guards onDestroy, so the presenter and handler are released only when onCreate took the
     * START branch.
     */
    private var initialized: Boolean = false

    /**
     * Starts at START, so a START arriving before any final state is dropped as a duplicate.
     */
    private var lastStatus = ConnectStatus.START

    companion object {
        /**
         * Set in onCreate of a page that a START builds, and cleared when that page is destroyed.
         * The receiver checks it to decide between starting this page and forwarding the intent.
         */
        private var instance: ConnectNetActivity? = null

        fun getActivity() : ConnectNetActivity? {
            return instance
        }
    }

    /**
     * A missing extra counts as START; any other string that is not an enum name makes valueOf
     * throw.
     */
    private fun getConnectStatus(it: Intent): ConnectStatus {
        val statusStr = it.getStringExtra("state") ?: ConnectStatus.START.toString()
        Log.d("hui", "getConnectStatus, $statusStr")
        return ConnectStatus.valueOf(statusStr)
    }

    private fun getErrCode(it: Intent) : Int {
        return it.getIntExtra("errCode", 0)
    }

    private fun getSsid(it: Intent): String {
        return it.getStringExtra("ssid") ?: ""
    }

    /**
     * Lazy, so the handler is created only the first time a status change or teardown uses it.
     */
    private val delayHandler by lazy {
        FinishHandler(this)
    }

    fun handleStatusChanged(it: Intent) {
        val cur = getConnectStatus(it)
        Log.d("hui", "handleStatusChanged, cur: ${cur}, last = $lastStatus")
        // Repeated states are ignored, so a re-sent broadcast neither reschedules the finish nor
        // resets the presenter.
        if (cur == lastStatus) return

        if (cur.isStart()) {
            Log.d("hui", "handleStatusChanged, last = $lastStatus, reset")
            // Example: SUCCESS queues a finish 8000 ms out; a START 3 s later removes it, and the
            // page stays open for the new attempt.
            delayHandler.removeMessages(1018)
            presenter.reset()
        } else {
            // A final status closes the page after a delay
            Log.d("hui", "updateView, over delay: ${8000L}")
            delayHandler.sendEmptyMessageDelayed(1018, 8000L)
        }

        presenter.updateStatus(cur, getSsid(it), getErrCode(it))
        lastStatus = cur
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Keys go to the presenter first; only keys it does not consume reach the default
        // dispatch.
        return if (presenter.handleKeyEvent(event)) true else super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.let {
            val status = getConnectStatus(it)
            if (status.isStart()) {
                presenter = ConnectPresenter(this, status, getSsid(intent))
                setContentView(presenter.getContentView())
                BleHelper.setup(this, true)

                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

                actionBar?.hide()
                initialized = true
                // Set only after setup, so the receiver forwards states only to a page whose
                // presenter exists.
                instance = this
            } else {
                Log.d("hui", "onCreate, not start pw, finish")
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("hui", "onDestroy, init flag: $initialized")
        if (initialized) {
            presenter.release()
            delayHandler.removeCallbacksAndMessages(null)
        }
        // Cleared only if it still points here, so a newer page's reference survives this page's
        // teardown.
        if (instance === this) instance = null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        presenter.onNewIntent(intent)
        intent?.let {
            handleStatusChanged(it)
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    /**
     * Holds the activity weakly, so a queued finish message does not keep a destroyed page alive;
     * if the reference is already cleared, the message does nothing.
     */
    private class FinishHandler(activity: Activity) : Handler(Looper.getMainLooper()) {
        private val activityRef: WeakReference<Activity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1018) {
                Log.d("hui", "ID_CONNECT_OVER, ${activityRef.get()} to finish")
                activityRef.get()?.finish()
            }
        }
    }
}
