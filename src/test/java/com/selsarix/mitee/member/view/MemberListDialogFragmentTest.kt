/*
 * Drives the meeting's member list dialog from the meeting screen, using the app's signed-in user
 * and other accounts. openMemberList clicks the bottom member tool and waits for the fragment
 * tagged memberList. later moves the main looper on in 300 ms steps while polling, so delayed
 * member refreshes can land. The tests cover handing over the host role when the host leaves, the
 * invite button, removing a large screen (which sends it an exit command and drops its row), a
 * removal that races with the screen leaving, and the add action of the screens section.
 */
package com.selsarix.mitee.member.view

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.dialog.fragment.InviteMettingDialog
import com.selsarix.miitee.homepage.MainMiteeHelper
import com.selsarix.miitee.meeting.MeetingMainActivity
import com.selsarix.miitee.newscan.MiiteeScreenOpActivity
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.LargeScreenAccount
import com.selsarix.testing.Meetings
import com.selsarix.testing.PhoneAccount
import com.selsarix.testing.PhoneApp
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import com.selsarix.testing.StandIns
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MemberListDialogFragmentTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Collects the activities followed during a test; close shuts them after each test.
     */
    private val screens = Screens()

    @Before
    fun signIn() {
        StandIns.bindRoomService()
        PhoneApp.signIn()
    }

    @After
    fun close() = screens.close()

    private fun openMemberList(meeting: MeetingMainActivity): MemberListDialogFragment {
        meeting.findViewById<View>(R.id.bottom_tools_member)!!.performClick()
        // The dialog is added through a fragment transaction, so the lookup can be null until the
        // transaction commits.
        until { meeting.supportFragmentManager.findFragmentByTag("memberList")?.isAdded == true }
        return meeting.supportFragmentManager.findFragmentByTag("memberList") as MemberListDialogFragment
    }

    private fun texts(list: MemberListDialogFragment) = Screens.texts(list.requireView())

    /** As until, with the app's clock moving on: the meeting refreshes its members after a delay. */
    private fun later(condition: () -> Boolean) = until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); condition() }

    @Test
    fun whenTheHostLeavesTheAppUserBecomesHost() {
        val bob = PhoneAccount("bob")
        // The other account holds the meeting, so it is the host, and the app user joins by room
        // code.
        val room = bob.holdMeeting("bob 的会议")
        MainMiteeHelper(app).startJoin(room.getString("room_code"), null)
        val meeting = screens.follow(MeetingMainActivity::class.java)
        // Two members, the host and the app user, must be listed before the host leaves.
        until { meeting.memberListHelper.getAllMemberListList().size == 2 }
        assertTrue(!meeting.checkOwner())

        bob.leave()

        // The owner-changed dialog is the sign that the hand-over has reached the app, after the
        // delayed refresh.
        later { meeting.showOwnerChangedDialog?.isShowing == true }
        assertTrue(meeting.checkOwner())
        val list = openMemberList(meeting)
        // Both the app user's nickname and the owner role label must be on screen, which shows the
        // list names the new host.
        until { texts(list).containsAll(listOf(UserManager.getImUserInfo().nickname, app.getString(R.string.meeting_role_owner))) }
    }

    @Test
    fun theListsInviteOpensTheMeetingsInvitation() {
        val meeting = Meetings.create(screens, "周会")
        val list = openMemberList(meeting)
        // inviteButton lives in the dialog's own view, so it is looked up through list rather than
        // meeting.
        list.requireView().findViewById<View>(R.id.inviteButton).performClick()

        until { meeting.supportFragmentManager.findFragmentByTag("InviteMettingDialog")?.isAdded == true }
        val invite = meeting.supportFragmentManager.findFragmentByTag("InviteMettingDialog") as InviteMettingDialog
        // The invitation must show this meeting's room code, which ties it to the meeting that
        // opened it.
        until { Screens.texts(invite.requireView()).contains(meeting.roomCode) }
    }

    @Test
    fun aLargeScreenTakenOutOfTheMeetingIsToldToLeave() {
        val meeting = Meetings.create(screens)
        val screen = LargeScreenAccount()
        PhoneAccount("screen-digest-1", 2).join(meeting.roomId!!)
        val list = openMemberList(meeting)
        var remove: View? = null
        // The remove control for the screen's row appears only after a refresh, so the lookup
        // repeats until it is shown.
        later { remove = list.requireView().findViewById(R.id.close_device); remove?.isShown == true }
        // Reads the name in the same row as the remove control before removing, so the test can
        // later check that the name is gone.
        val name = list.memberRecyclerView.findContainingItemView(remove!!)!!.findViewById<TextView>(R.id.member_name).text.toString()
        remove!!.performClick()
        (ShadowDialog.getLatestDialog() as SDialog).findViewById<View>(R.id.sdialog_right)!!.performClick()

        // After the SDialog is confirmed, the screen must receive an invitation with key
        // inviteMeeting and subKey exit.
        until { screen.invitations.any { JSON.parseObject(it).let { m -> m.getString("key") == "inviteMeeting" && m.getString("subKey") == "exit" } } }
        // The row then disappears once the members refresh.
        later { !texts(list).contains(name) }
    }

    @Test
    fun removingALargeScreenThatHasJustLeftKeepsTheMembersHeader() {
        val meeting = Meetings.create(screens)
        val screen = LargeScreenAccount()
        val device = PhoneAccount("screen-digest-1", 2).apply { join(meeting.roomId!!) }
        val list = openMemberList(meeting)
        var remove: View? = null
        later { remove = list.requireView().findViewById(R.id.close_device); remove?.isShown == true }
        // The remove control is clicked and the screen leaves before the dialog is confirmed, so
        // the confirmation acts on a member that has already gone.
        remove!!.performClick()
        device.leave()
        // Waits for the screen's row to disappear because of the leave, then confirms the pending
        // removal.
        later { list.requireView().findViewById<View>(R.id.close_device)?.isShown != true }
        (ShadowDialog.getLatestDialog() as SDialog).findViewById<View>(R.id.sdialog_right)!!.performClick()

        // The exit command is still sent to the screen.
        until { screen.invitations.isNotEmpty() }
        // The members header keeps its count text, now showing 1 member, rather than being lost
        // along with the removed row.
        assertTrue(texts(list).contains(app.getString(R.string.miitee_member_count_no_parentheses, 1)))
    }

    @Test
    fun theScreensSectionsAddOpensTheScreensPageForThisMeeting() {
        val meeting = Meetings.create(screens)
        LargeScreenAccount()
        PhoneAccount("screen-digest-1", 2).join(meeting.roomId!!)
        val list = openMemberList(meeting)
        var add: TextView? = null
        // Waits on the text, so the view clicked is the add action of the screens section and not
        // another invite_tv.
        later { add = list.requireView().findViewById(R.id.invite_tv); add?.text == app.getString(R.string.add) }
        add!!.performClick()

        // The screens page is started through the application, so shadowOf(app) captures its
        // intent.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MiiteeScreenOpActivity::class.java.name, opened.component!!.className)
        assertEquals(meeting.roomId, opened.getStringExtra("roomId"))
        assertEquals(meeting.roomCode, opened.getStringExtra("roomCode"))
        // The extras carry this meeting's id and code and mark the page as opened from within a
        // meeting.
        assertTrue(opened.getBooleanExtra("inMeeting", false))
    }
}
