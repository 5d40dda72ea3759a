/*
 * Runs the welcome screen: its settings come from the launching intent and from pushed messages,
 * and leaving it tells the server to quit welcome mode. parseIntent fills the four fields, and
 * updateWelcomeLayout copies them into a WelcomeStatus for the layout. After each layout update,
 * isWebFragmentShown is worked out again, and it picks the exit path: onPause exits when no web
 * fragment is shown, and onStop exits when one is. Confirming the exit dialog also sends the quit
 * call and finishes.
 */
package com.selsarix.mitee.tv

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.tv.data.WelcomeStatus
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import com.selsarix.mitee.tv.main.WelcomeMiteeTVLayout
import com.selsarix.mitee.tv.main.scene.WelcomeWebFragment
import com.selsarix.mitee.tv.view.ExitDialog
import com.selsarix.mitee.user.UserManager
import org.json.JSONObject

class WelcomeTvActviity : MiteeTVActivity() {

    /**
     * Starts at 1, the same default the top-level intent extra falls back to.
     */
    private var status = 1

    private var welcomePic: String? = null

    private var welcomeWebUrl: String? = null

    private var changeUid: String? = null

    /**
     * 当前是否显示的web模式
     */
    private var isWebFragmentShown = false

    override fun isBackPressEnabled(): Boolean {
        return false
    }

    override fun finish() {
        // The RuntimeException is never thrown; it is passed only so the log records which caller
        // ended the activity.
        Log.d(TAG, "call finish", RuntimeException("print stacktrace"))
        super.finish()
    }

    private fun isCurrentTopActivity(): Boolean {
        val topActivity = MiteeTVGuardBinder.getServiceConnection()
        Log.d(TAG, "current topActivity=$topActivity, myActivity=${WelcomeTvActviity::class.java.name}")
        // A null result from the guard binder compares as not true, so a missing connection counts
        // as not on top.
        if (topActivity?.contains(WelcomeTvActviity::class.java.name) == true) {
            return true
        }
        return false
    }

    private fun parseIntent() {
        // When a "bundle" extra exists, its values are used and the top-level extras are ignored;
        // a missing "status" key there yields 0 rather than 1.
        val bundle = intent.getBundleExtra("bundle")
        if (bundle != null) {
            status = bundle.getInt("status")
            welcomePic = bundle.getString("welcomePic")
            welcomeWebUrl = bundle.getString("welcomeWebUrl")
            changeUid = bundle.getString("changeUid")
        } else {
            status = intent.getIntExtra("status", 1)
            welcomePic = intent.getStringExtra("welcomePic")
            changeUid = intent.getStringExtra("changeUid")
            welcomeWebUrl = intent.getStringExtra("welcomeWebUrl")
        }
        Log.d(
            TAG,
            "+++ parseIntent status=$status, welcomePic=$welcomePic, welcomeWebUrl=$welcomeWebUrl, changeUid=$changeUid"
        )
    }

    override fun onLoadData() {

    }

    override fun onInitData() {

    }

    override fun initLayout() {
        // The QR page is shown first, then the parsed welcome status is applied on top of it.
        layout = WelcomeMiteeTVLayout(this, layoutInflater, lifecycleScope)
        layout?.showQrPage()
        updateWelcomeLayout()
    }

    private fun updateWelcomeLayout() {
        val welcomeStatus = WelcomeStatus()
        welcomeStatus.status = status
        welcomeStatus.changeUid = changeUid
        welcomeStatus.welcomePic = welcomePic
        welcomeStatus.welcomeWebUrl = welcomeWebUrl
        (layout as WelcomeMiteeTVLayout).updateWelcomeStatus(welcomeStatus)
        // Recomputed after every update, because updateWelcomeStatus can swap which view the
        // layout shows.
        isWebFragmentShown = (layout as WelcomeMiteeTVLayout).getPadModeView() is WelcomeWebFragment
    }

    override fun initView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the fields already hold intent values when the base
        // class's onCreate runs.
        parseIntent()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        // setIntent must come first, because parseIntent reads the activity's intent property, not
        // the parameter.
        setIntent(intent)
        parseIntent()
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent")
        updateWelcomeLayout()
    }

    override fun onPause() {
        Log.d(TAG, "onPause, isFinishing=$isFinishing")
        super.onPause()
        // Outside web mode, any pause ends welcome mode; the quit request is launched and finish
        // is called without waiting for it.
        if (!isWebFragmentShown) {
            UI.launch(this) {
                val api = ApiFactory.create(HttpConfig2.SERVER)
                val userInfo = UserManager.getUserInfo()
                api.quitWelcomeMode(userInfo?.access_token)
            }
            finish()
        }
    }

    override fun onReceiveMiteeMsg(msg: IMiteeMsg) {
        Log.d(TAG, "+++ receiverWelcomeEvent msg=$msg")
        when (msg.subKey) {
            "OnStartWelcomeSetting" -> {
                // 进入迎新模式
                if (layout == null) {
                    return
                }
                val welcomeStatus = WelcomeStatus()
                // Only the status is set; picture and URL stay null for this update.
                welcomeStatus.status = 2

                (layout as WelcomeMiteeTVLayout).updateWelcomeStatus(welcomeStatus)
                isWebFragmentShown = (layout as WelcomeMiteeTVLayout).getPadModeView() is WelcomeWebFragment
            }

            "OnWelcomeSetting" -> {
                // 有更新欢迎模式欢迎图或者欢迎链接
                if (layout == null) {
                    return
                }
                val welcomeStatus = WelcomeStatus()
                welcomeStatus.status = 3

                // JSONObject throws if the content is not valid JSON; keys that are absent leave
                // the matching field null.
                val content = JSONObject(msg.content)
                if (content.has("welcome_pic")) {
                    welcomeStatus.welcomePic = content.getString("welcome_pic")
                }
                if (content.has("welcome_web_url")) {
                    welcomeStatus.welcomeWebUrl = content.getString("welcome_web_url")
                }
                (layout as WelcomeMiteeTVLayout).updateWelcomeStatus(welcomeStatus)
                isWebFragmentShown = (layout as WelcomeMiteeTVLayout).getPadModeView() is WelcomeWebFragment
            }

            "OnQuitWelcomeMode" -> {
                // 退出欢迎模式
                if (isDestroyed) {
                    return
                }
                Log.d(TAG, "exit welcome activity")
                finish()
            }

            "Bind" -> {
                // Bind and UnBind are handled the same way.
                onBindChanged()
            }

            "UnBind" -> {
                onBindChanged()
            }
        }
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
    }

    override fun onStop() {
        Log.d(TAG, "onStop, isFinishing=$isFinishing")
        super.onStop()
        // In web mode, pause is ignored and the exit happens here instead. The quit call is always
        // sent, but finish runs only if the activity is not already finishing and the guard no
        // longer reports it on top.
        if (isWebFragmentShown) {
            UI.launch(this) {
                val api = ApiFactory.create(HttpConfig2.SERVER)
                val userInfo = UserManager.getUserInfo()
                api.quitWelcomeMode(userInfo?.access_token)
            }
            if (!isFinishing) {
                val isStillForeground = isCurrentTopActivity()
                Log.d(TAG, "isStillForeground=$isStillForeground")
                if (!isStillForeground) {
                    finish()
                }
            }
        }
    }

    /**
     * Created once and reused on later back presses.
     */
    private var exitDialog: ExitDialog? = null
    override fun onBackPressed() {
        if (exitDialog == null) {
            exitDialog = ExitDialog()
        }
        // The listener is set again on each press; a null or false result leaves the activity
        // open.
        exitDialog?.listener = {
            it?.let { confirmed ->
                if (confirmed) {
                    UI.launch(this) {
                        val api = ApiFactory.create(HttpConfig2.SERVER)
                        val userInfo = UserManager.getUserInfo()
                        api.quitWelcomeMode(userInfo?.access_token)
                    }
                    finish()
                }
            }
        }
        exitDialog?.show(supportFragmentManager, "exitDialog")
    }

    companion object {

        val TAG = "MiteeWelcome"

        fun logTag() = TAG

        /**
         * Returns the same value as logTag.
         */
        fun getTag(): String {
            return TAG
        }
    }
}
