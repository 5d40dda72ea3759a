/*
 * Sign-in screen for phone plus captcha, or WeChat, that only drives views and hands every request
 * to LoginViewModel. Text watchers re-run updateState, so the captcha button needs an 11-character
 * phone, and the login button also needs at least 4 captcha characters. Tapping for a captcha
 * starts a 60-second countdown that keeps that button disabled. The view model answers through
 * three LiveData: a success closes the screen, and an error restores the login button and shows a
 * toast. WeChat replies arrive as a WechatLoginEvent on EventBus, which is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.selsarix.miitee.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import com.selsarix.miitee.R
import com.selsarix.miitee.base.mvvm.BaseViewModelActivity
import com.selsarix.miitee.login.third.wechat.WechatLoginEvent
import com.selsarix.miitee.login.view.LoadingButton
import com.selsarix.miitee.login.viewmodel.LoginViewModel
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.logger.SmartConstans
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.runtime.UnLoginable
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 登录页：手机号加验证码，或微信登录。登录成功后关闭，回到打开它的页面
 */
class LoginActivity : BaseViewModelActivity<LoginViewModel>(), UnLoginable {

    companion object {
        private const val TAG = "MiteeLogin"
        private const val PHONE_LENGTH = 11

        /**
         * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
         * LogoutHelper does this on kick-off, using the application context.
         */
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private var phoneInput: EditText? = null
    private var captchaInput: EditText? = null
    private var getCodeView: TextView? = null
    private var loginButton: LoadingButton? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * While this is true, updateState leaves the captcha button disabled whatever the phone field
     * holds; only onFinish clears it.
     */
    private var countingDown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)
        initView()

        viewModel.captchaLiveData.observe(this) { captcha ->
            // 测试环境显示验证码
            if (!HttpConfig.getInstance().isRelease && !captcha.isNullOrEmpty()) {
                ToastHelper.getInstance().showLong("captcha : $captcha")
            }
        }
        viewModel.loginLiveData.observe(this) { success ->
            if (success) {
                finish()
            }
        }
        // Any failure ends the login spinner. A null or empty message falls back to the generic
        // login-failed text.
        viewModel.errorLiveData.observe(this) { msg ->
            loginButton?.complete()
            ToastHelper.getInstance().show(if (msg.isNullOrEmpty()) getString(R.string.miitee_login_failed) else msg)
        }
        EventBus.getDefault().register(this)
    }

    private fun initView() {
        phoneInput = findViewById(R.id.phone_input)
        captchaInput = findViewById(R.id.captcha_input)
        getCodeView = findViewById(R.id.get_code)
        loginButton = findViewById(R.id.login_button)

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateState()
            }
        }
        phoneInput?.addTextChangedListener(watcher)
        captchaInput?.addTextChangedListener(watcher)
        getCodeView?.setOnClickListener {
            // The countdown starts at the tap, not when the request answers, and an error does not
            // stop it.
            startCountDown()
            viewModel.requestCaptcha(phone())
        }
        loginButton?.setOnClickListener {
            loginButton?.start()
            viewModel.login(phone(), captchaInput?.text.toString().trim())
        }
        findViewById<TextView>(R.id.wechat_login)?.setOnClickListener { loginByWechat() }
        // Sets the initial enabled state of both buttons from the fields as inflated.
        updateState()
    }

    private fun phone() = phoneInput?.text.toString().trim()

    private fun updateState() {
        // Only the length is checked, after trimming: eleven characters of any kind pass.
        val isPhone = phone().length == PHONE_LENGTH
        if (!countingDown) {
            getCodeView?.isEnabled = isPhone
        }
        // Example: an 11-character phone with captcha 123 leaves login disabled; typing a fourth
        // character enables it.
        loginButton?.isEnabled = isPhone && (captchaInput?.text?.length ?: 0) >= 4
    }

    private fun startCountDown() {
        countingDown = true
        getCodeView?.isEnabled = false
        // Cancelling the old timer first keeps two countdowns from writing the same label.
        countDownTimer?.cancel()
        // Runs 60000 ms in 1000 ms steps. Integer division shows the whole seconds left, so 42300
        // ms displays 42.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                getCodeView?.text = String.format(getString(R.string.request_captcha_after), "${millisUntilFinished / 1000}")
            }

            override fun onFinish() {
                countingDown = false
                getCodeView?.text = getString(R.string.mitee_common_get_verify_code)
                // Re-enables the captcha button only if the phone is still complete.
                updateState()
            }
        }.start()
    }

    /**
     * 请求微信授权，微信的回复经WXEntryActivity以WechatLoginEvent送达
     */
    private fun loginByWechat() {
        val appId = SmartConstans.getBusinessInfo().APPID_WECHAT
        val api = WXAPIFactory.createWXAPI(this, appId, true)
        if (!api.isWXAppInstalled) {
            ToastHelper.getInstance().show(getString(R.string.miitee_wechat_not_installed))
            return
        }
        api.registerApp(appId)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "miitee_login"
        api.sendReq(req)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWechatLoginEvent(event: WechatLoginEvent) {
        Log.d(TAG, "onWechatLoginEvent, state=${event.state}")
        // Shows the spinner as if the login button had been pressed; errorLiveData later restores
        // it.
        loginButton?.start()
        viewModel.loginByWechat(event.code)
    }

    // 未登录不能返回到需要登录的页面，返回键回到桌面
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks from touching the views of a destroyed activity.
        countDownTimer?.cancel()
        EventBus.getDefault().unregister(this)
    }
}
