/*
 * Turns the base TV layout into a welcome screen. showQrPage swaps the background, adds the
 * welcome container, shows the id row and hides device name, mic and network icons.
 * updateWelcomeStatus switches the container to a status and, in status 2, arms a timer that
 * reports an exit and finishes the host activity. On a network connection it fetches the welcome
 * picture on IO and refreshes the content fragment on Main. Several base hooks are overridden with
 * empty bodies, so those updates do nothing on this screen.
 */
package com.selsarix.mitee.tv.main

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.selsarix.miitee.pad.scene.TVBaseFragment
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.tv.BleCodeHelper
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.WelcomeTvActviity
import com.selsarix.mitee.tv.data.WelcomeStatus
import com.selsarix.mitee.tv.main.scene.WelcomeContentFragment
import com.selsarix.mitee.tv.main.scene.WelcomeQRFragment
import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.user.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The back button and the exit timer can finish the host only when the passed Context is an
 * Activity.
 */
class WelcomeMiteeTVLayout(
    private val mContext: Context, mLayoutInflater: LayoutInflater, val mScope: CoroutineScope
) : MiteeTVLayout(mContext, mLayoutInflater, mScope) {

    private var welcomeRoot: ConstraintLayout? = null
    private var welcomeLayout: WelcomeLayout? = null
    private var miteeIdLayout: View? = null
    private var miteeIdView2: TextView? = null

    override fun showQrPage() {
        getRootView().setBackgroundResource(R.drawable.bg_atmosphere)
        bgView?.visibility = GONE
        miteeType?.visibility = VISIBLE
        miteeType?.setImageResource(R.drawable.atmosphere_logo)
        // With a null parent, the layout_ attributes on the XML root are ignored, and addView
        // gives the view default parameters.
        welcomeRoot = getLayoutInflater().inflate(R.layout.layout_welcome, null) as ConstraintLayout
        welcomeLayout = welcomeRoot?.findViewById(R.id.welcome_container)
        rootLayout?.addView(welcomeRoot)

        // The id row is looked up in the base root view, not in welcomeRoot. onMiteeIdUpdate later
        // fills miteeIdView2.
        miteeIdLayout = getRootView().findViewById(R.id.tv_miitee_id_layout)
        miteeIdLayout?.visibility = VISIBLE
        miteeIdView2 = miteeIdLayout?.findViewById(R.id.miitee_id)
        deviceName?.visibility = GONE
        micIcon?.visibility = GONE
        getNetStatusIcon()?.visibility = GONE
        setBleCode(BleCodeHelper.getBleCode())

        val backBtn = welcomeRoot?.findViewById<View>(R.id.back)
        // The welcome page's back button is hidden unless TvUtils allows it.
        backBtn?.visibility = if (TvUtils.isBackVisible()) VISIBLE else View.GONE
        backBtn?.setOnClickListener {
            if (mContext is Activity){
                mContext.finish()
            }
        }
    }

    fun updateWelcomeStatus(welcomeStatus: WelcomeStatus) {
        welcomeLayout?.switchToStatus(welcomeStatus)
        // Only status 3 hides the version and status views. Every other value shows them.
        if (welcomeStatus.status == 3) {
            version?.visibility = GONE
            miteeStatus?.visibility = GONE
        } else {
            version?.visibility = VISIBLE
            miteeStatus?.visibility = VISIBLE
        }
        // Clearing first keeps at most one exit pending. A later status other than 2 cancels it:
        // status 2 followed by status 1 a minute later means no exit.
        ThreadUtils2.removeCallbacks(checkRunnable)
        // In status 2 the welcome screen closes itself after three minutes
        if (welcomeStatus.status == 2) {
            // 60000 * 3 = 180000 ms.
            ThreadUtils2.postDelayed(60000 * 3, checkRunnable)
        }
    }

    override fun onMiteeIdUpdate(code: String?) {
        // A null code skips the QR reload but still reaches super and the id text view.
        code?.let {
            val fragment = welcomeLayout?.getCurrentFragment()
            if (fragment is WelcomeQRFragment) {
                fragment.loadAppletQr(code)
            }
        }
        super.onMiteeIdUpdate(code)
        miteeIdView2?.text = code
    }

    override fun onNetConntected() {
        Log.d(WelcomeTvActviity.TAG, "+++ onNetConntected showCode=${getMiteeId()}")
        // The fetch runs only while the content fragment is shown and an id is known.
        if (welcomeLayout?.getCurrentFragment() is WelcomeContentFragment && !TextUtils.isEmpty(getMiteeId())) {
            mScope.launch(Dispatchers.IO) {
                val welcomeResp = ApiFactory.create(HttpConfig2.DEVICE)
                    .getWelcome(UserManager.getUserInfo()?.access_token, getMiteeId())
                // A null or unsuccessful response leaves the screen unchanged.
                if (welcomeResp != null && welcomeResp.isSuccess) {
                    (welcomeLayout?.getCurrentFragment() as WelcomeContentFragment).apply {
                        val status = this.status
                        // With no status yet, a status 3 carrying the fetched picture is built.
                        if (status == null) {
                            val status = WelcomeStatus()
                            status.status = 3
                            status.welcomePic = welcomeResp.data.welcome_pic
                            // The request ran on IO, so view updates are posted to Main.
                            mScope.launch(Dispatchers.Main) {
                                (welcomeLayout?.getCurrentFragment() as WelcomeContentFragment).refreshView(status)
                            }
                        } else {
                            Log.d(
                                WelcomeTvActviity.TAG,
                                "welcomePic=" + status.welcomePic + " welcome_pic= " + welcomeResp.data.welcome_pic)
                            // The view refreshes only when the picture differs. TextUtils.equals
                            // treats two nulls as equal.
                            if (!TextUtils.equals(
                                    status.welcomePic, welcomeResp.data.welcome_pic
                                )
                            ) {
                                mScope.launch(Dispatchers.Main) {
                                    // The picture and setting id are written on Main, just before
                                    // refreshView reads them.
                                    status.welcomePic = welcomeResp.data.welcome_pic
                                    status.changeUid = welcomeResp.data.setting_id
                                    (welcomeLayout?.getCurrentFragment() as WelcomeContentFragment).refreshView(status)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the container without changing it. It is null before showQrPage.
     */
    fun updateNetworkName(): WelcomeLayout? {
        return welcomeLayout
    }

    /**
     * Returns the current welcome fragment, or null before showQrPage has run.
     */
    fun getPadModeView(): TVBaseFragment? {
        return welcomeLayout?.getCurrentFragment()
    }

    /**
     * Left empty: this screen has no pad-mode view to toggle.
     */
    override fun setPadModeVisible(isVisible: Boolean) {

    }

    override fun setPadBind(padBind: Int?) {

    }

    /**
     * Delegates to the base without changes.
     */
    override fun setUserRights(userName: String?, miteeTypeStr: String?) {
        super.setUserRights(userName, miteeTypeStr)
    }

    override fun setMicState(micOn: Boolean) {

    }

    /**
     * Left empty, so this screen never updates network icons; showQrPage has already hidden the
     * net status icon.
     */
    override fun setNetIconRes(netState: Boolean, elinkState: Boolean, asrState: Boolean) {

    }

    override fun onAccountChanged() {

    }

    /**
     * Kept as a single instance so removeCallbacks matches the runnable that was posted.
     */
    private val checkRunnable: Runnable = Runnable { checkAndExit() }

    private fun checkAndExit() {
        Log.d(WelcomeTvActviity.TAG, "exit pre_push than finish welcomeActivity")
        // Without an undestroyed AppCompatActivity the timer does nothing. The exit report runs on
        // IO, and finish does not wait for it.
        if (mContext is AppCompatActivity && !mContext.isDestroyed) {
            Log.d(WelcomeTvActviity.TAG, "report exit status")
            mScope.launch(Dispatchers.IO) {
                ApiFactory.create(HttpConfig2.DEVICE)
                    .reportExit(UserManager.getUserInfo()?.access_token)
            }
            mContext.finish()
        }
    }
}
