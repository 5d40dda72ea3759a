/*
 * Checks the two ways the app sends a user to login. The first is a kick-off, when the same IM
 * account logs in on another client. The second is the lifecycle dispatcher sending a screen to
 * login when nobody is signed in.
 */
package com.selsarix.miitee.login.account

import android.content.Intent
import com.selsarix.miitee.about.AboutActivity
import com.selsarix.miitee.login.LoginActivity
import com.selsarix.mitee.user.UserInfoHelper
import com.selsarix.mitee.user.UserManager
import com.selsarix.runtime.SmartLifeCycleDispatcher
import com.selsarix.testing.PhoneUser
import com.selsarix.testing.PhoneUser.until
import com.tencent.imsdk.v2.V2TIMCloud
import com.tencent.imsdk.v2.V2TIMSDKConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogoutHelperTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun signingInElsewhereSignsOutHereAndOpensTheLogin() {
        val user = PhoneUser.signIn()
        // Kick-off handling is registered only after sign-in, and clearing the recorded activities
        // means only an activity started by the kick-off is seen next.
        LogoutHelper.getInstance().registerKickOff()
        shadowOf(app).clearNextStartedActivities()

        // The same account on a second device.
        val other = V2TIMCloud.newClient()
        other.initSDK(app, 0, V2TIMSDKConfig())
        // A second client logging in with the same uid and signature triggers the kick-off.
        other.login(user.imUid, user.imSign, null)

        var next: Intent? = null
        // Polls until an activity start is recorded and keeps it.
        until { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertTrue(UserInfoHelper.getSelsarixToken().isNullOrEmpty())
        assertNull(UserManager.getUserInfo())
    }

    @Test
    fun aScreenThatNeedsAUserAsksForTheLoginOnlyWhenNobodyIsSignedIn() {
        // The runtime's dispatcher, as MyApplication starts it.
        SmartLifeCycleDispatcher(app, true)
        // With no user signed in, creating AboutActivity starts an intent with this login action.
        Robolectric.buildActivity(AboutActivity::class.java).create()
        assertEquals("com.selsarix.tvpi.LOGIN", shadowOf(app).nextStartedActivity?.action)

        PhoneUser.signIn()
        shadowOf(app).clearNextStartedActivities()
        // With a user signed in, the same screen starts nothing.
        Robolectric.buildActivity(AboutActivity::class.java).create()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
