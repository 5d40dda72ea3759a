/*
 * Drives the signed-in home's create button through the create dialog's quick-meeting choice under
 * Robolectric and checks the result against the room service. The shown helper finds an added
 * CreateMiteeDialogFragment, and each test polls with until for it before clicking inside its
 * view. One test follows to MeetingMainActivity and compares its room code and topic with the
 * server's room detail. The other signs the IM service out first, then expects the fail_userinfo
 * toast, an empty room list and no started activity. Screens is created per test and closed after
 * each one.
 */
package com.selsarix.miitee.meeting.start

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selsarix.miitee.R
import com.selsarix.miitee.meeting.MeetingMainActivity
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.PhoneApp
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateMiteeDialogFragmentTest {

    private val screens = Screens()

    @After
    fun close() = screens.close()

    /**
     * Searches one level deep: each fragment plus its direct children, so a dialog nested deeper
     * is not found; returns null until the dialog is added.
     */
    private fun shown(fragments: List<Fragment>): CreateMiteeDialogFragment? =
        fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<CreateMiteeDialogFragment>().firstOrNull { it.isAdded }

    @Test
    fun aQuickMeetingFromTheHomeOpensTheMeetingItHolds() {
        PhoneApp.signIn()
        val home = PhoneApp.home(screens)
        home.findViewById<View>(R.id.createMitee)!!.performClick()
        // The dialog appears asynchronously, so the test waits for it rather than reading the
        // fragments right after the button click.
        until { shown(home.supportFragmentManager.fragments) != null }
        shown(home.supportFragmentManager.fragments)!!.requireView().findViewById<View>(R.id.createQuickMeeting).performClick()

        val meeting = screens.follow(MeetingMainActivity::class.java)
        // Reads the room from the server with the signed-in token; the quick path must leave the
        // room at status 1.
        val room = HttpApi.get(HttpModule.ROOM).getMiteeDetailRoomSyn(UserManager.getUserInfo().access_token, meeting.roomId).data
        assertEquals(1, room.status)
        // The code is shown with spaces between groups, so spaces are stripped before comparing,
        // e.g. a shown "123 456 789" matches "123456789".
        assertEquals(room.room_code, meeting.findViewById<TextView>(R.id.room_code)!!.text.toString().replace(" ", ""))
        assertTrue(Screens.texts(meeting.window.decorView).contains(room.topic))
    }

    @Test
    fun withImSignedOutAQuickMeetingIsRefusedWithTheAppsMessage() {
        PhoneApp.signIn()
        val home = PhoneApp.home(screens)
        var out = false
        // The callback sets out only on success; a failure leaves it false and the next until
        // keeps waiting.
        TencentImManagerImpl.newInstance().logout(object : IIMService.IIMActionCallback<Any?> {
            override fun onSuccess(msg: String?, t: Any?) { out = true }
            override fun onFailure(code: Int, reason: String?) {}
        })
        until { out }
        home.findViewById<View>(R.id.createMitee)!!.performClick()
        until { shown(home.supportFragmentManager.fragments) != null }
        shown(home.supportFragmentManager.fragments)!!.requireView().findViewById<View>(R.id.createQuickMeeting).performClick()

        until { ShadowToast.getTextOfLatestToast() == home.getString(R.string.fail_userinfo) }
        // A null or empty list from the server means the refused attempt created no room.
        assertTrue(HttpApi.get(HttpModule.ROOM).getRoomList(UserManager.getUserInfo().access_token, 0, 0).data.isNullOrEmpty())
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
