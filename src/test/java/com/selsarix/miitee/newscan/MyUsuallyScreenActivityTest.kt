/*
 * Covers MyUsuallyScreenActivity, the list of usually used screens reached from the home's user
 * info button through MyCenterActivity. usuallyUsedScreens signs in and adds the
 * LargeScreenAccount's ID on the server before any screen opens. It then walks to the list and
 * waits until an invite button is drawn. One test invites the screen through
 * LargeScreenTipDialogFragment and expects a new meeting plus an inviteMeeting invitation. The
 * other deletes the screen through a confirm dialog and checks that both the list and the server's
 * screen list are empty.
 */
package com.selsarix.miitee.newscan

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.R
import com.selsarix.miitee.meeting.MeetingMainActivity
import com.selsarix.miitee.user.MyCenterActivity
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.method.wrapper.LargeScreenHttpMethodWrapper
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.LargeScreenAccount
import com.selsarix.testing.PhoneApp
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MyUsuallyScreenActivityTest {

    private val screens = Screens()
    /**
     * A getter, so the LargeScreenHttpMethodWrapper for the LARGE_SCREEN module is fetched on
     * every use.
     */
    private val largeScreens get() = HttpApi.get<LargeScreenHttpMethodWrapper>(HttpModule.LARGE_SCREEN)

    @After
    fun close() = screens.close()

    /** The user center's usually used screens, with the one screen the user added. */
    private fun usuallyUsedScreens(screen: LargeScreenAccount): RecyclerView {
        PhoneApp.signIn()
        // Added before the home opens so the list already holds it when fetched; both tests rely
        // on it being the only entry.
        largeScreens.addUsuallyScreen(UserManager.getUserInfo().access_token, screen.miiteeId)
        PhoneApp.home(screens).findViewById<View>(R.id.user_info)!!.performClick()
        screens.follow(MyCenterActivity::class.java).findViewById<View>(R.id.usually_screen_item)!!.performClick()
        val list = screens.follow(MyUsuallyScreenActivity::class.java).findViewById<RecyclerView>(R.id.screen_rv)!!
        // Rows load asynchronously; an invite button appearing means the added screen's row is
        // bound.
        until { list.findViewById<View>(R.id.invite_screen) != null }
        return list
    }

    @Test
    fun anOnlineUsuallyUsedScreenIsInvitedIntoANewMeeting() {
        val screen = LargeScreenAccount()
        val list = usuallyUsedScreens(screen)

        list.findViewById<View>(R.id.invite_screen)!!.performClick()
        // The tip dialog is shown asynchronously after the click, so its view is awaited before it
        // is read.
        until { tipDialog()?.view != null }
        // the screen is in no meeting: not warned as in one
        assertEquals("在线", tipDialog()!!.view!!.findViewById<TextView>(R.id.device_state)!!.text.toString())
        tipDialog()!!.view!!.findViewById<View>(R.id.submit_tv)!!.performClick()

        // Submitting opens a new meeting, which is followed before the invitation is awaited.
        screens.follow(MeetingMainActivity::class.java)
        until { screen.invitations.isNotEmpty() }
        assertTrue(screen.invitations.single().contains("inviteMeeting"))
    }

    @Test
    fun aRemovedScreenLeavesTheList() {
        val screen = LargeScreenAccount()
        val list = usuallyUsedScreens(screen)

        list.findViewById<View>(R.id.delete_screen_btn)!!.performClick()
        // The delete asks for confirmation; sdialog_right on the latest dialog is the button that
        // goes ahead.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sdialog_right)!!.performClick()

        until { list.findViewById<View>(R.id.invite_screen) == null }
        // Pages are passed as the strings "0" and "100"; zero items on the server shows the delete
        // reached the server and not only the list.
        assertEquals(0, largeScreens.getScreenList(UserManager.getUserInfo().access_token, "0", "100")!!.data!!.size)
    }

    /**
     * Casts the top screen to MyUsuallyScreenActivity and looks the dialog up by its tag; the
     * result is null until the dialog is added.
     */
    private fun tipDialog() = (screens.top as MyUsuallyScreenActivity).supportFragmentManager
        .findFragmentByTag("large tip") as LargeScreenTipDialogFragment?
}
