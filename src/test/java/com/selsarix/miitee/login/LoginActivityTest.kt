/*
 * Signs in and out through the login screen, the WeChat reply screen and LogoutHelper, then checks
 * both the server's view and the local state. After a sign-in the test expects the login activity
 * to be finishing, the IM SDK to be logged in and the token to be kept by UserInfoHelper. For the
 * captcha path it also expects an AccountChangeEvent carrying the IM uid.
 */
package com.selsarix.miitee.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.selsarix.miitee.R
import com.selsarix.miitee.login.account.LogoutHelper
import com.selsarix.miitee.wxapi.WXEntryActivity
import com.selsarix.mitee.imlib.core.ImManager
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.user.UserInfoHelper
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.event.AccountChangeEvent
import com.selsarix.testing.PhoneUser
import com.selsarix.testing.PhoneUser.until
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.mm.opensdk.channel.a.b
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val accountEvents = mutableListOf<AccountChangeEvent>()
    /**
     * Held so that closeLogin can destroy the activity after each test; null when a test opened
     * none.
     */
    private var login: ActivityController<LoginActivity>? = null

    private fun openLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).also { login = it }.setup().get()

    @After
    fun closeLogin() {
        login?.destroy()
    }

    /**
     * EventBus calls this on the test instance while it is registered; the captcha test registers
     * before opening the screen so the event is not missed.
     */
    @Subscribe
    fun onAccountChange(event: AccountChangeEvent) {
        accountEvents.add(event)
    }

    @Test
    fun signsInWithPhoneAndCaptcha() {
        // On a test server the app shows the captcha it is sent.
        HttpConfig.switch2Config(HttpConfig.beta)
        EventBus.getDefault().register(this)
        val activity = openLogin()
        activity.findViewById<EditText>(R.id.phone_input)!!.setText("13800000002")
        activity.findViewById<View>(R.id.get_code)!!.performClick()
        until { ShadowToast.getTextOfLatestToast()?.startsWith("captcha") == true }
        // The captcha is the toast's text after the first colon and space.
        activity.findViewById<EditText>(R.id.captcha_input)!!.setText(ShadowToast.getTextOfLatestToast().substringAfter(": "))
        activity.findViewById<View>(R.id.login_button)!!.performClick()

        // Both conditions are waited for together, since the screen finishing and the IM login are
        // separate steps.
        until { activity.isFinishing && ImManager.getInstance().isLoggedIn }
        // Unregistered once the sign-in has settled, so later events do not reach the list.
        EventBus.getDefault().unregister(this)
        val account = HttpApi.get(HttpModule.ACCOUNT).getUserInfoSyn(UserManager.getUserInfo().access_token)
        assertEquals("13800000002", account?.data?.profile?.mobile)
        // The IM SDK must be logged in as the uid the server gives the account.
        assertEquals(account?.data?.imInfo?.uid, V2TIMManager.getInstance().loginUser)
        assertTrue(UserInfoHelper.getSelsarixToken().isNotEmpty())
        assertTrue(accountEvents.any { it.imUserInfo?.imUid == account?.data?.imInfo?.uid })
    }

    @Test
    fun wrongCaptchaKeepsTheUserOut() {
        val activity = openLogin()
        activity.findViewById<EditText>(R.id.phone_input)!!.setText("13800000003")
        activity.findViewById<View>(R.id.get_code)!!.performClick()
        // This is not the code that was sent, so the server refuses the sign-in.
        activity.findViewById<EditText>(R.id.captcha_input)!!.setText("0000")
        activity.findViewById<View>(R.id.login_button)!!.performClick()

        until { ShadowToast.shownToastCount() > 0 }
        // The screen stays open and nothing is stored locally.
        assertFalse(activity.isFinishing)
        assertTrue(UserInfoHelper.getSelsarixToken().isNullOrEmpty())
        assertNull(UserManager.getUserInfo())
    }

    @Test
    fun signsInWithWechatsReply() {
        val activity = openLogin()
        // The WeChat app's answer to the sign-in request, as it sends it to <package>.wxapi.WXEntryActivity.
        val reply = Intent(activity, WXEntryActivity::class.java)
        val extras = Bundle()
        // toBundle writes errCode 0, the code and the state into extras, which forms a successful
        // authorisation reply.
        SendAuth.Resp().apply { errCode = 0; code = "wx-code-7"; state = "miitee_login" }.toBundle(extras)
        reply.putExtras(extras)
        reply.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        reply.putExtra("_mmessage_sdkVersion", Build.SDK_INT)
        reply.putExtra("_mmessage_appPackage", "com.tencent.mm")
        reply.putExtra("_mmessage_content", "weixin://sendresp?appid=wx")
        reply.putExtra("_mmessage_checksum", b.a("weixin://sendresp?appid=wx", Build.SDK_INT, "com.tencent.mm"))
        // The command type marks the intent as a SendAuth response.
        reply.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
        // Creating WXEntryActivity with the reply delivers it, which signs the user in and closes
        // the login screen.
        Robolectric.buildActivity(WXEntryActivity::class.java, reply).setup()

        until { activity.isFinishing && ImManager.getInstance().isLoggedIn }
        assertTrue(UserInfoHelper.getSelsarixToken().isNotEmpty())
        // The stored token is the same one held in the user info.
        assertEquals(UserManager.getUserInfo().access_token, UserInfoHelper.getSelsarixToken())
    }

    @Test
    fun logoutEndsTheSessionAndTheImLogin() {
        PhoneUser.signIn()
        val token = UserManager.getUserInfo().access_token

        // The logout is waited on in two parts: the IM logout, then the server refusing the old
        // token.
        LogoutHelper.logout()
        until { !ImManager.getInstance().isLoggedIn }
        until { HttpApi.get(HttpModule.ACCOUNT).getUserInfoSyn(token)?.isSuccess() == false }
        assertTrue(UserInfoHelper.getSelsarixToken().isNullOrEmpty())
        assertNull(UserManager.getUserInfo())
        assertNull(V2TIMManager.getInstance().loginUser)
        assertNotNull(token)
    }
}
