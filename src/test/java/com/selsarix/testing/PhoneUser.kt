/*
 * Signs a phone user in through LoginViewModel and provides the polling wait that every helper
 * here uses.
 */
package com.selsarix.testing

import android.os.Looper
import com.selsarix.miitee.login.viewmodel.LoginViewModel
import com.selsarix.mitee.imlib.core.ImManager
import com.selsarix.mitee.user.ImUserInfo
import com.selsarix.mitee.user.UserManager
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A phone user signed in through the app's own login code (LoginViewModel, as LoginActivity
 * drives it): a captcha for the phone, the Selsarix account, the Miitee account, then IM.
 */
object PhoneUser {

    fun signIn(mobile: String = "13800000001"): ImUserInfo {
        logIn(mobile)
        // A failed login is not reported here. It shows up as until timing out.
        until { ImManager.getInstance().isLoggedIn && UserManager.getImUserInfo() != null }
        return UserManager.getImUserInfo()
    }

    /**
     * The login itself, without waiting for what follows it; true once the login has answered.
     */
    fun logIn(mobile: String): Boolean {
        val viewModel = LoginViewModel()
        var captcha: String? = null
        var answered = false
        // Observers are attached before any request so no answer is missed. observeForever is used
        // because there is no lifecycle owner.
        viewModel.captchaLiveData.observeForever { captcha = it }
        viewModel.loginLiveData.observeForever { answered = true }
        viewModel.errorLiveData.observeForever { answered = true }
        viewModel.requestCaptcha(mobile)
        until { captcha != null }
        viewModel.login(mobile, captcha!!)
        until { answered }
        // An error answer also ends the wait, so the result is true only when loginLiveData holds
        // true.
        return viewModel.loginLiveData.value == true
    }

    /**
     * Lets the main looper run, and the app's threads work, until the condition holds. The app's
     * clock moves on as the test waits, as a device's does: its delayed work, on the worker
     * thread too, comes due.
     */
    fun until(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // Each round advances the main looper 10 ms and sleeps 10 ms. A 10-second timeout
        // therefore allows at most 1000 rounds, and work posted 3 s ahead runs after about 300
        // rounds.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        // Runs whatever became due during the last round before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
