/*
 * Exercises MiiteeScreenOpActivity, reached either from a meeting's screen tool or from the home's
 * scan button, by typing a miitee ID on its space ID tab and pressing connect. A
 * LargeScreenAccount plays the invited screen and records the invitations it receives, which the
 * tests poll for. From inside a meeting, the invitation must carry that meeting's room code and
 * the activity must finish. From the home, a new MeetingMainActivity opens and the invitation
 * names inviteMeeting. An unknown ID gives a toast starting with miitee_invite_failure.
 */
package com.selsarix.miitee.newscan

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.selsarix.miitee.R
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.meeting.MeetingMainActivity
import com.selsarix.testing.LargeScreenAccount
import com.selsarix.testing.Meetings
import com.selsarix.testing.PhoneApp
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MiiteeScreenOpActivityTest {

    private val screens = Screens()

    @After
    fun close() = screens.close()

    @Test
    fun aScreenTypedInTheMeetingIsInvitedIntoIt() {
        PhoneApp.signIn()
        val screen = LargeScreenAccount()
        PhoneApp.home(screens)
        val meeting = Meetings.create(screens)
        // The meeting's room code comes from the launch intent's bundle, where info holds the
        // parcelled MeetingDetailInfo.
        val info = meeting.intent.getBundleExtra("bundle")!!.getParcelable<MeetingDetailInfo>("info")!!

        meeting.findViewById<View>(R.id.bottom_tools_screen)!!.performClick()
        val op = screens.follow(MiiteeScreenOpActivity::class.java)
        connect(op, screen.miiteeId)

        until { screen.invitations.isNotEmpty() }
        // The invitation holds JSON embedded as an escaped string, so the room_code key and value
        // are matched with backslash-escaped quotes; single() also fails if more than one
        // invitation arrived.
        assertTrue(screen.invitations.single().contains("\\\"room_code\\\":\\\"${info.roomCode}\\\""))
        until { op.isFinishing }
    }

    @Test
    fun aScreenTypedAtTheHomeGetsAMeetingOfItsOwn() {
        PhoneApp.signIn()
        val screen = LargeScreenAccount()
        val home = PhoneApp.home(screens)

        home.findViewById<View>(R.id.scan)!!.performClick()
        connect(screens.follow(MiiteeScreenOpActivity::class.java), screen.miiteeId)

        // Connecting from the home opens a new meeting, so MeetingMainActivity must be started
        // before the invitation is awaited.
        screens.follow(MeetingMainActivity::class.java)
        until { screen.invitations.isNotEmpty() }
        assertTrue(screen.invitations.single().contains("inviteMeeting"))
    }

    @Test
    fun anUnknownMiiteeIdIsReportedWithTheServersCode() {
        PhoneApp.signIn()
        PhoneApp.home(screens)
        val meeting = Meetings.create(screens)

        meeting.findViewById<View>(R.id.bottom_tools_screen)!!.performClick()
        val op = screens.follow(MiiteeScreenOpActivity::class.java)
        // No screen account owns this ID; the toast is matched by prefix because the server's code
        // follows the failure text.
        connect(op, "99999999")

        until { ShadowToast.getTextOfLatestToast()?.startsWith(op.getString(R.string.miitee_invite_failure)) == true }
        until { op.isFinishing }
    }

    /** The space ID tab: the code typed, then connect. */
    private fun connect(op: Activity, code: String) {
        // The tab is found by its label text; if no view carries that label, view returns null and
        // the !! throws.
        view(op.window.decorView, op.getString(R.string.miitee_device_space_id))!!.performClick()
        op.findViewById<EditText>(R.id.input_code_edit)!!.setText(code)
        op.findViewById<View>(R.id.input_code_connect)!!.performClick()
    }

    /**
     * Depth-first search: a TextView whose text equals text is returned, a ViewGroup searches its
     * children in order and returns the first match, and anything else gives null.
     */
    private fun view(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { view(view.getChildAt(it), text) }
        else -> null
    }
}
