/*
 * Walks the signed-in user's personal center through the real screens: logging out, checking for
 * an upgrade, changing the nickname, and deleting an account and then stopping the deletion.
 * Screens follows each activity the test opens, and close in @After tears them down so tests share
 * no screens. Much of the work ends off the main thread, so each flow waits with until on the
 * app's own state, such as the IM login or the stored user info.
 */
package com.selsarix.miitee.user

import android.view.View
import android.widget.EditText
import com.selsarix.miitee.R
import com.selsarix.miitee.homepage.MainActivity
import com.selsarix.miitee.login.LoginActivity
import com.selsarix.miitee.login.UserInfoActivity
import com.selsarix.miitee.login.secure.SecureCenterActivity
import com.selsarix.miitee.login.secure.unregister_account.UnregisterAccountActivity
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.imlib.core.ImManager
import com.selsarix.mitee.user.UserInfoHelper
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.PhoneApp
import com.selsarix.testing.PhoneUser
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyCenterActivityTest {

    private val screens = Screens()

    @After
    fun close() = screens.close()

    /**
     * Signs in, opens home and taps the avatar, returning the center screen that the tap starts.
     */
    private fun center(): MyCenterActivity {
        PhoneApp.signIn()
        PhoneApp.home(screens).findViewById<View>(R.id.user_info)!!.performClick()
        return screens.follow(MyCenterActivity::class.java)
    }

    @Test
    fun loggingOutSignsOutAndTheHomeAsksForTheLogin() {
        val center = center()
        center.findViewById<View>(R.id.tv_logout)!!.performClick()
        // Confirms the logout through the dialog's sdialog_right button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sdialog_right)!!.performClick()
        until { !ImManager.getInstance().isLoggedIn }
        assertTrue(center.isFinishing)
        // Going back from the finished center reaches home, which then starts the login screen,
        // and no user info is left stored.
        screens.back()
        screens.follow(LoginActivity::class.java)
        assertNull(UserManager.getUserInfo())
    }

    @Test
    fun aCheckWithNoNewVersionSaysSo() {
        val center = center()
        center.findViewById<View>(R.id.check_upgrade_item)!!.performClick()
        // With no newer release, the tip dialog is added as a fragment tagged with its class's
        // simple name.
        until { center.supportFragmentManager.findFragmentByTag(UpgradeLatestTipsDialog::class.java.simpleName) != null }
    }

    @Test
    fun theUserInfoChangesTheNickname() {
        center().findViewById<View>(R.id.user_info_item)!!.performClick()
        val info = screens.follow(UserInfoActivity::class.java)
        info.findViewById<View>(R.id.nickname_item)!!.performClick()
        // The nickname dialog's whole content view is the EditText that takes the new name.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (org.robolectric.Shadows.shadowOf(dialog).view as EditText).setText("新名字")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        until { UserManager.getImUserInfo().nickname == "新名字" }
        // Reads the profile back from the account service with the current token, so the new name
        // must have reached the server and not only the local store.
        assertEquals("新名字", HttpApi.get(HttpModule.ACCOUNT).getUserInfoSyn(UserManager.getUserInfo().access_token)?.data?.nickname)
    }

    @Test
    fun deletingTheAccountSignsOutAndTheNextLoginCanStopTheDeletion() {
        // A test server: the captcha it sends is shown.
        HttpConfig.switch2Config(HttpConfig.beta)
        // This flow signs in with a number of its own, because the account it uses is put into
        // deletion.
        PhoneApp.signIn("13800000005")
        val secure = screens.launch(SecureCenterActivity::class.java)
        secure.findViewById<View>(R.id.cancel_account_text)!!.performClick()
        until { ShadowDialog.getLatestDialog() != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.unregister_account_btn_immediate)!!.performClick()
        val unregister = screens.follow(UnregisterAccountActivity::class.java)
        until { ShadowToast.getTextOfLatestToast()?.startsWith("captcha") == true }
        // The captcha is whatever follows the first ": " in the toast text.
        unregister.findViewById<EditText>(R.id.captcha_input)!!.setText(ShadowToast.getTextOfLatestToast().substringAfter(": "))
        unregister.findViewById<View>(R.id.confirm_button)!!.performClick()
        until { unregister.findViewById<View>(R.id.success_back) != null }
        // A finished deletion also clears the stored token.
        assertTrue(UserInfoHelper.getSelsarixToken().isNullOrEmpty())

        // Signing in again finds the account being deleted, and can stop the deletion.
        PhoneUser.logIn("13800000005")
        val deleting = screens.follow(UnregisterAccountActivity::class.java)
        deleting.findViewById<View>(R.id.cancel_button)!!.performClick()
        screens.follow(MainActivity::class.java)
        // Stopping the deletion leads to home, where the IM login then completes.
        until { ImManager.getInstance().isLoggedIn }
    }
}
