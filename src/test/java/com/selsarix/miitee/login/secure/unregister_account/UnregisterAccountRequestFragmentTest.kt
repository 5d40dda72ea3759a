/*
 * Deletes an account through UnregisterAccountRequestFragment on the test server. open signs in,
 * attaches the fragment with a callback that sets deleted, and waits for the captcha toast that
 * opening the fragment brings; confirm then types a captcha and presses confirm. One test deletes
 * with the captcha that was sent and recovers the account with the recovery token from the refused
 * login. The other checks that a wrong captcha leaves the account usable.
 */
package com.selsarix.miitee.login.secure.unregister_account

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.user.LoginUserType
import com.selsarix.mitee.user.UserInfoHelper
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.PhoneUser
import com.selsarix.testing.PhoneUser.until
import com.tencent.trtc.screenshare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UnregisterAccountRequestFragmentTest {

    private var deleted = false
    private lateinit var fragment: UnregisterAccountRequestFragment

    @Before
    fun open() {
        // A test server: the captcha it sends is shown.
        HttpConfig.switch2Config(HttpConfig.beta)
        PhoneUser.signIn("13800000007")
        fragment = UnregisterAccountRequestFragment()
        // Only onUnregisterSuccess is observed; the other callbacks do nothing.
        fragment.setCallback(object : UnregisterCallback {
            override fun onUnregisterSuccess() {
                deleted = true
            }

            override fun onInterruptCancel() {}
            override fun onGoToLogin() {}
        })
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so requireView works as soon as open
        // returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        until { ShadowToast.getTextOfLatestToast()?.startsWith("captcha") == true }
    }

    private fun confirm(captcha: String) {
        fragment.requireView().findViewById<EditText>(R.id.captcha_input)!!.setText(captcha)
        fragment.requireView().findViewById<View>(R.id.confirm_button)!!.performClick()
    }

    @Test
    fun theSmsCaptchaDeletesTheAccountAndItsRecoveryTokenBringsItBack() {
        // The captcha is the toast's text after the colon and space.
        confirm(ShadowToast.getTextOfLatestToast().substringAfter(": "))
        until { deleted }

        // The next login is refused while the deletion is under way, with what stops it.
        val refused = HttpApi.get(HttpModule.ACCOUNT).loginSyn(LoginUserType.TYPE_SELSARIX, UserInfoHelper.getSelsarixToken())
        // The refusal code must be 480007, and its data carries the recovery_token used next.
        assertEquals(480007, refused?.code)
        val recovered = ApiFactory.accountApi(HttpConfig2.DEFAULT).login(9, refused?.data?.recovery_token)
        assertTrue(recovered.isSuccess)
    }

    @Test
    fun aWrongCaptchaKeepsTheAccount() {
        val before = ShadowToast.shownToastCount()
        confirm("000000")
        // A new toast, counted against the number shown before, marks the refusal.
        until { ShadowToast.shownToastCount() > before }
        assertTrue(!deleted)
        // The access token still resolves at the server.
        assertTrue(HttpApi.get(HttpModule.ACCOUNT).getUserInfoSyn(UserManager.getUserInfo().access_token)?.isSuccess() == true)
    }
}
