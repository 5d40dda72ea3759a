/*
 * Runs the identity check before an account is unregistered. When the view is created, it dims the
 * code button, starts a 60-second countdown and asks the server for an unregister request, keeping
 * the returned token and captcha in fields. Typing in the captcha box turns the confirm button on
 * or off. Confirm sends the typed text with the stored token, and the result is shown in toasts
 * or, on success, passed to the callback. Network calls run on lifecycleScope with Dispatchers.IO.
 * The countingDown flag is shared between the timer and updateGetCodeState, so the code button
 * only changes state once a countdown is over.
 */
package com.selsarix.miitee.login.secure.unregister_account

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.account.unregister.UnregisterAccountDoRequestHttpData
import com.selsarix.mitee.http.data.account.unregister.UnregisterAccountRequestHttpData
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.user.UserManager
import com.tencent.trtc.screenshare.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 注销账号-验证身份页面：进入页面即获取验证码，输入验证码后点击确认注销账号
 *  - 倒计时结束 => 显示获取验证码
 *  - 验证码错误，提示验证码错误
 */
class UnregisterAccountRequestFragment : Fragment() {

    companion object {
        private const val TAG = "MiteeUser"
    }

    // 验证码错误
    private val wrongCaptchaCode: Int = 480002

    /**
     * Result code for a failed doUnregister response that shows the operation-failed toast and
     * asks to re-enable the code button; getLimitReachedCode returns it.
     */
    private val limitReachedCode: Int = 480003

    /**
     * Set by the host through setCallback and cleared in onDestroy, so getCallback returns null
     * after destruction.
     */
    private var callback: UnregisterCallback? = null

    private var tipsView: TextView? = null
    private var captchaInput: EditText? = null
    private var clearView: View? = null
    private var getCodeView: TextView? = null
    private var confirmButton: Button? = null
    /**
     * Last state applied to confirmButton; updateConfirmState compares against it so that
     * unchanged input does not restyle the button.
     */
    private var confirmEnabled: Boolean = false
    /**
     * True from startCountDown until onFinish, or until a tick finds the fragment detached; while
     * it is set, startCountDown does nothing and updateGetCodeState ignores every call.
     */
    private var countingDown: Boolean = false
    /**
     * Created lazily on the first countdown and reused for each later one; cancelled in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    // 通过 UnregisterAccountRequestHttpData 获取
    private var token: String? = null
    /**
     * Stored from a successful request response and reset to null on failure; it is read only for
     * the non-release toast.
     */
    private var captcha: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.mitee_fragment_unregister_account_request, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        captchaInput = view.findViewById(R.id.captcha_input)
        captchaInput?.background = null
        clearView = view.findViewById(R.id.clear_view)
        tipsView = view.findViewById(R.id.tips_view)
        confirmButton = view.findViewById(R.id.confirm_button)
        getCodeView = view.findViewById(R.id.get_code)

        // 初始化控件
        initView()

        // 立即获取验证码
        updateGetCodeState(false)
        // The explicit disable runs before countingDown is set, so it takes effect;
        // requestVerifyCode then starts the timer and the network call.
        requestVerifyCode()
        captchaInput?.requestFocus()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        callback = null
        // countingDown is cleared together with the cancel, so the flag does not stay set after
        // the timer stops.
        countingDown = false
        countDownTimer?.cancel()
    }

    /**
     * 初始化控件
     */
    private fun initView() {
        captchaInput?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            // Runs after every edit: 4 or more characters enable confirm while 3 keep it off, and
            // any non-empty text shows the clear icon.
            override fun afterTextChanged(s: Editable?) {
                // 验证码输入验证
                updateConfirmState((s?.length ?: 0) >= 4)
                // 输入清空图标
                clearView?.visibility = if((s?.length ?: 0) > 0){ View.VISIBLE }else{ View.GONE }
            }
        })

        clearView?.setOnClickListener {
            // 点击清空验证码输入框
            captchaInput?.setText("")
        }

        getCodeView?.setOnClickListener {
            // 获取验证码
            requestVerifyCode()
        }

        // Both start off, so the first updateConfirmState(true) is not skipped as unchanged.
        confirmEnabled = false
        confirmButton?.isEnabled = false
        confirmButton?.setOnClickListener {
            // 注销账号
            unregisterAccount()
        }

        val tips1 = getString(R.string.input_verify_code_tips_1)
        // Without a mobile number, a single space is used, so the highlight still spans one
        // character.
        val phone = UserManager.getImUserInfo()?.mobile ?: " "
        val tips2 = getString(R.string.input_verify_code_tips_2)
        val tips = SpannableStringBuilder().append(tips1).append(phone).append(tips2)
        // The colored range covers only the phone text; with a tips1 of length 5 and an
        // 11-character phone, the span is [5, 16).
        val start = tips1.length
        val end = tips1.length + phone.length
        tips.setSpan(ForegroundColorSpan(resources.getColor(R.color.mitee_common_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tipsView?.text = tips
    }

    /**
     * 获取验证码倒计时
     */
    private fun startCountDown() {
        // A running countdown is left alone, so repeated requests do not restart it.
        if(countingDown){
            return
        }
        // 按钮禁用
        updateGetCodeState(false)
        if(countDownTimer == null){
            countDownTimer = object : CountDownTimer(60000, 1000){
                override fun onTick(millisUntilFinished: Long) {
                    // getString needs an attached fragment, so a tick after detachment stops the
                    // timer and frees the flag instead.
                    if(isAdded){
                        getCodeView?.let {
                            // Integer division means 59999 ms remaining shows as 59.
                            it.text = String.format(getString(R.string.request_captcha_after), "${millisUntilFinished / 1000}")
                        }
                    }else{
                        countingDown = false
                        cancel()
                    }
                }
                override fun onFinish() {
                    countingDown = false
                    if(isAdded){
                        updateGetCodeState(true)// 按钮可用
                    }
                }
            }
        }
        // Cancelling first makes a reused timer start again from the full 60 seconds.
        countDownTimer?.cancel()
        countDownTimer?.start()
        countingDown = true
    }

    /**
     * 获取验证码
     */
    private fun requestVerifyCode() {
        // 倒计时
        startCountDown()
        // The countdown starts before the request, so the code button stays blocked even when the
        // call fails.
        lifecycleScope.launch(Dispatchers.IO) {
            val userInfo = UserManager.getUserInfo()
            val api = ApiFactory.create(HttpConfig2.config)
            var unregisterResp: MiteeBaseResp<UnregisterAccountRequestHttpData>? = null
            unregisterResp = api?.requestUnregister(
                    userInfo?.access_token,
                    userInfo?.refresh_token
            )
            Log.d(TAG, "requestUnregisterAccount, resp=${unregisterResp}")
            // Success needs both isSuccess and a data body. Otherwise, any server message is
            // toasted and token and captcha are set to null, so a later confirm sends a null
            // token.
            if(unregisterResp?.isSuccess() == true && unregisterResp?.data != null){
                setToken(unregisterResp?.data?.token)
                setCaptcha(unregisterResp?.data?.captcha)
                // Outside the release configuration, a non-empty captcha from the server is shown
                // in a long toast.
                if(HttpConfig.getInstance().isRelease == false){
                    // 测试环境显示验证码
                    if(TextUtils.isEmpty(getCaptcha()) == false){
                        ToastHelper.getInstance().showLong("captcha : ${getCaptcha()}")
                    }
                }
            }else{
                // 验证码获取失败
                if(TextUtils.isEmpty(unregisterResp?.msg) == false) {
                    ToastHelper.getInstance().show(unregisterResp?.msg)
                }
                setToken(null)
                setCaptcha(null)
            }
        }
    }

    /**
     * 注销账号
     */
    private fun unregisterAccount() {
        lifecycleScope.launch(Dispatchers.IO) {

            // Only whether a token is present is logged, not its value.
            Log.d(TAG, "doRequestUnregisterAccount, hasToken=${!TextUtils.isEmpty(getToken())}")
            val api = ApiFactory.create(HttpConfig2.config)
            // Sends the typed text as is, with the token from the last successful request; the
            // last argument is always false here.
            val unregisterResp: MiteeBaseResp<UnregisterAccountDoRequestHttpData>? = api?.doUnregister(
                UserManager.getUserInfo()?.access_token,
                captchaInput?.text.toString(),
                getToken(),
                false
            )
            Log.d(TAG, "doRequestUnregisterAccount, resp=${unregisterResp}")
            // A successful response without data counts as unregistration success and goes to the
            // callback; with data, left_times picks the message.
            if(unregisterResp?.isSuccess() == true){
                if(unregisterResp?.data != null){
                    // A null left_times counts as 0: 0 or null gives the operation-failed toast
                    // and re-enables the code button, while 2 shows the server message.
                    if(unregisterResp?.data?.left_times ?: 0 <= 0){
                        // 剩余次数已为0
                        ToastHelper.getInstance().show(getString(R.string.mitee_common_operation_failed))
                        // View changes must leave the IO dispatcher for the main thread;
                        // updateGetCodeState still returns at once while countingDown is true.
                        withContext(Dispatchers.Main) {
                            updateGetCodeState(true)// 展示获取验证码，且按钮可用
                        }
                    }else{
                        ToastHelper.getInstance().show(unregisterResp?.msg ?: getString(R.string.input_verify_code_error))
                    }
                }else{
                    // 注销账号成功
                    getCallback()?.onUnregisterSuccess()
                }
            }else{
                // A null response falls into the else branch and shows the generic wrong-code
                // text.
                when(unregisterResp?.code){
                    wrongCaptchaCode -> {
                        // 验证码错误
                        ToastHelper.getInstance().show(unregisterResp?.msg ?: getString(R.string.input_verify_code_error))
                    }

                    limitReachedCode -> {
                        ToastHelper.getInstance().show(getString(R.string.mitee_common_operation_failed))
                        withContext(Dispatchers.Main) {
                            updateGetCodeState(true)// 展示获取验证码，且按钮可用
                        }
                    }

                    else -> {
                        ToastHelper.getInstance().show(getString(R.string.input_verify_code_error))
                    }
                }
            }
        }
    }

    /**
     * Every call returns at once during a countdown; onFinish clears countingDown first so its
     * enable goes through. Disabling only dims the color and keeps the countdown text from onTick.
     */
    private fun updateGetCodeState(enable: Boolean) {
        if(countingDown){
            return
        }
        getCodeView?.isEnabled = enable
        if(enable){
            getCodeView?.text = getString(R.string.mitee_common_get_verify_code)
            getCodeView?.setTextColor(resources.getColor(R.color.c_2))
        }else{
            getCodeView?.setTextColor(resources.getColor(R.color.c_5))
        }
    }

    /**
     * The watcher fires on every keystroke, but the button is restyled only when the length
     * crosses the 4-character threshold.
     */
    private fun updateConfirmState(enable: Boolean) {
        if(confirmEnabled == enable){
            return
        }
        confirmEnabled = enable
        confirmButton?.isEnabled = enable
        if(enable){
            confirmButton?.setTextColor(resources.getColor(R.color.white))
            confirmButton?.setBackgroundResource(R.drawable.mitee_drawable_roundcorner_1aar)
        }else{
            confirmButton?.setTextColor(resources.getColor(R.color.black_40))
            confirmButton?.setBackgroundResource(R.drawable.mitee_drawable_roundcorner_998f)
        }
    }

    fun setCallback(callback: UnregisterCallback?) {
        this.callback = callback
    }

    fun getCallback(): UnregisterCallback? {
        return callback
    }

    fun setToken(token: String?) {
        this.token = token
    }

    fun getToken(): String? {
        return token
    }

    fun setCaptcha(captcha: String?){
        this.captcha = captcha
    }

    fun getCaptcha(): String? {
        return captcha
    }

    fun getLimitReachedCode():Int{
        return limitReachedCode
    }

    fun getWrongCaptchaCode():Int{
        return wrongCaptchaCode
    }

    private var viewCache = mutableMapOf<Int, View>()

    /**
     * viewCache is emptied with each view teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }
}
