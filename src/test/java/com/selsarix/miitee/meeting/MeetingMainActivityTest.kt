/*
 * Drives MeetingMainActivity end to end under Robolectric. Each test signs a phone user in,
 * creates or joins a meeting, presses views, and polls with until for the state the app and the
 * server reach. A second participant is either a second IM client from V2TIMCloud or another
 * signed-in user, whose token is kept and used only through the HTTP APIs. Screens tracks the
 * launched activities and closes them after each test. Fragments are looked up by their
 * transaction tags, so renaming a tag in the app breaks these lookups.
 */
package com.selsarix.miitee.meeting

import android.Manifest
import android.content.Intent
import android.app.NotificationManager
import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.selsarix.miitee.R
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.dialog.fragment.InviteMettingDialog
import com.selsarix.miitee.dialog.fragment.SpeechModeActivity
import com.selsarix.miitee.dialog.fragment.SwitchVoiceDialogFragment
import com.selsarix.miitee.homepage.FeatureConfig
import com.selsarix.miitee.meeting.start.JoinMeetingActivity
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.member.view.MemberListDialogFragment
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.cloud.CloudTestUser
import com.selsarix.testing.Meetings
import com.selsarix.testing.PhoneApp
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import com.selsarix.testing.StandIns
import com.tencent.imsdk.v2.V2TIMCloud
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MeetingMainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    /**
     * Runs before every test, so each one starts with the room service bound and a user signed in.
     */
    @Before
    fun signIn() {
        StandIns.bindRoomService()
        PhoneApp.signIn()
    }

    @After
    fun close() = screens.close()

    /**
     * Collects the texts shown anywhere under the meeting window's root view, so a check can find
     * a chat line wherever it is drawn.
     */
    private fun texts(meeting: MeetingMainActivity) = Screens.texts(meeting.window.decorView)

    /** A new meeting whose share button picks the user's first cloud file from the picker. */
    private fun meetingSharing(): MeetingMainActivity {
        val meeting = Meetings.create(screens)
        meeting.findViewById<View>(R.id.bottom_tools_share_file)!!.performClick()
        // The picker is added asynchronously under the tag shareDoc, and requireView below would
        // throw if it ran before the fragment is added.
        until { meeting.supportFragmentManager.findFragmentByTag("shareDoc")?.isAdded == true }
        val picker = meeting.supportFragmentManager.findFragmentByTag("shareDoc")!!.requireView()
        var select: View? = null
        // The lookup sits inside the polled block so each pass finds the icon again, since the
        // list can fill in after the picker is added.
        until { select = picker.findViewById(R.id.select_icon); select?.isShown == true }
        select!!.performClick()
        return meeting
    }

    @Test
    fun theMicAndTheAudioRouteAreSwitchedFromTheHeadBar() {
        val meeting = Meetings.create(screens)
        // The mic button flips the current state, so the expectation comes from the starting
        // value: starting unmuted, one click must leave both the activity and FeatureConfig muted.
        val muted = meeting.muteLocalAudio
        meeting.findViewById<View>(R.id.choiceMicTv)!!.performClick()
        assertEquals(!muted, meeting.muteLocalAudio)
        assertEquals(!muted, FeatureConfig.getInstance().isMuteLocalAudio)

        meeting.findViewById<View>(R.id.choiceAudioTv)!!.performClick()
        until { meeting.supportFragmentManager.findFragmentByTag("voice")?.isAdded == true }
        val routes = meeting.supportFragmentManager.findFragmentByTag("voice") as SwitchVoiceDialogFragment
        // The route dialog's rows are scanned for the one showing the receiver label, so the test
        // does not depend on the order of the rows.
        val receiver = (routes.view as android.view.ViewGroup).let { rows ->
            (0 until rows.childCount).map { rows.getChildAt(it) }.first { Screens.texts(it).contains(app.getString(R.string.miitee_telephone_receiver)) }
        }
        receiver.performClick()
        until { meeting.currState == FeatureConfig.VOICE_STATE.RECEIVER }
        assertFalse((app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isSpeakerphoneOn)
    }

    @Test
    fun whatAnotherMemberSaysShowsInTheChat() {
        val meeting = Meetings.create(screens)
        // A separate IM client logs in as another member and posts to the meeting's group, so the
        // message reaches the meeting as a remote one.
        val bob = V2TIMCloud.newClient()
        bob.initSDK(app, 1, null)
        bob.login("bob", "sig", null)
        bob.joinGroup(meeting.activityGroupId, "", null)
        bob.sendGroupTextMessage("大家好", meeting.activityGroupId, 0, null)

        // The chat is expected to show the sender's name, a colon and then the text.
        until { texts(meeting).contains("bob: 大家好") }
    }

    @Test
    fun theMemberListShowsTheHost() {
        val meeting = Meetings.create(screens)
        meeting.findViewById<View>(R.id.bottom_tools_member)!!.performClick()
        until { meeting.supportFragmentManager.findFragmentByTag("memberList")?.isAdded == true }
        val list = meeting.supportFragmentManager.findFragmentByTag("memberList") as MemberListDialogFragment

        // Waits for the signed-in user's own nickname, then checks that the owner label is among
        // the same texts, since whoever creates the meeting hosts it.
        until { Screens.texts(list.requireView()).contains(UserManager.getImUserInfo().nickname) }
        assertTrue(Screens.texts(list.requireView()).contains(app.getString(R.string.meeting_role_owner)))
    }

    @Test
    fun theInviteSheetShowsTheMeeting() {
        val meeting = Meetings.create(screens, "周会")
        meeting.findViewById<View>(R.id.btn_invite)!!.performClick()
        until { meeting.supportFragmentManager.findFragmentByTag("inviteMeeting")?.isAdded == true }
        val invite = meeting.supportFragmentManager.findFragmentByTag("inviteMeeting") as InviteMettingDialog

        // Both the topic given to Meetings.create and the room code must appear in the sheet;
        // containsAll ignores their order.
        until { Screens.texts(invite.requireView()).containsAll(listOf("周会", meeting.roomCode)) }
    }

    @Test
    fun aCloudFileIsSharedIntoTheRoom() {
        // Uploaded before the meeting opens, so it is the first cloud file that meetingSharing
        // selects.
        val file = CloudTestUser.upload(CloudTestUser.pdf("预案.pdf"))
        val meeting = meetingSharing()

        until { meeting.findViewById<TextView>(R.id.share_file_info)!!.text.toString() == "预案.pdf" }
        // Beyond the label, the server's record of the file shown in the room must carry the
        // uploaded file's key.
        val showing = HttpApi.get(HttpModule.SHARE_FILE).getShowingFileSync(UserManager.getUserInfo().access_token, meeting.roomId)
        assertEquals(file.file_key, showing.data.file_key)
    }

    @Test
    fun theSharedFileIsFollowedPageByPageInSpeechMode() {
        val file = CloudTestUser.upload(CloudTestUser.pdf("plan.pdf"))
        val meeting = meetingSharing()
        until { meeting.findViewById<TextView>(R.id.share_file_info)!!.text.toString() == file.fileName }

        // Speech mode opens once the meeting holds the file's pages.
        until { meeting.previewData != null }
        meeting.findViewById<View>(R.id.meeting_speech_mode)!!.performClick()
        val speech = screens.follow(SpeechModeActivity::class.java)
        // Two rows are expected, one for each page of the PDF that CloudTestUser.pdf builds.
        until { speech.findViewById<RecyclerView>(R.id.preview_list)!!.adapter?.itemCount == 2 }
    }

    /** Another phone user's token: they sign in, then the test's user signs back in. */
    private fun otherUser(): String {
        switchTo("13800000002")
        // The token is read while the other user is signed in, and also switches back before it is
        // returned, so the test goes on as its own user.
        return UserManager.getUserInfo().access_token.also { switchTo("13800000001") }
    }

    /** The app's login logs IM out without waiting; here IM is out before the next user signs in. */
    private fun switchTo(mobile: String) {
        var out = false
        // Both callbacks end the wait, because all that matters before the next sign-in is that
        // the logout has finished, whatever its outcome.
        TencentImManagerImpl.newInstance().logout(object : IIMService.IIMActionCallback<Any?> {
            override fun onSuccess(msg: String?, t: Any?) { out = true }
            override fun onFailure(code: Int, reason: String?) { out = true }
        })
        until { out }
        PhoneApp.signIn(mobile)
    }

    /** A meeting that the other user holds: its room and the activity they are in. */
    private fun heldBy(host: String): Pair<MiteeRoom, String> {
        // Created with the other user's token, so they hold the room. Joining its activity with
        // the same token puts them in first and yields the activity id that the leave and member
        // calls need.
        val room = HttpApi.get(HttpModule.ROOM).createMiteeRoomSyn(host, 1, mapOf("topic" to "周会")).data
        return room to HttpApi.get(HttpModule.ACTIVITY).joinMiteeActivitySyn(host, room.room_id)!!.data!!.activity_id
    }

    /** The test's user joins, by its code, a meeting that the other user holds. */
    private fun joinHeldBy(host: String): Pair<MeetingMainActivity, String> {
        val (room, activityId) = heldBy(host)
        screens.launch(JoinMeetingActivity::class.java,
            Intent(app, JoinMeetingActivity::class.java).putExtra("roomCode", room.room_code))
        // JoinMeetingActivity reads roomCode and opens the meeting screen itself, which follow
        // then picks up.
        val meeting = screens.follow(MeetingMainActivity::class.java)
        // Two members means both the host and this test's user are in before a test acts.
        until { meeting.memberListHelper.getAllMemberListList().size == 2 }
        return meeting to activityId
    }

    @Test
    fun aRoomHandedToTheJoinScreenIsJoined() {
        val (room, _) = heldBy(otherUser())
        // start is given a plain Activity as its context, and follow then picks up the join screen
        // it started.
        JoinMeetingActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), room)
        screens.follow(JoinMeetingActivity::class.java)
        val meeting = screens.follow(MeetingMainActivity::class.java)
        assertEquals(room.room_id, meeting.roomId)
    }

    @Test
    fun whenTheHostLeavesTheLongestMemberIsToldTheyHostNow() {
        val host = otherUser()
        val (meeting, activityId) = joinHeldBy(host)
        assertFalse(meeting.checkOwner())

        HttpApi.get(HttpModule.ACTIVITY).leaveMiteeActivitySyn(host, activityId)
        // The meeting refreshes its members a second after someone leaves.
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); meeting.showOwnerChangedDialog?.isShowing == true }
        // With the host gone, the one remaining member, who has been in longest, must now own the
        // meeting.
        assertTrue(meeting.checkOwner())
    }

    @Test
    fun aMemberLeavingLeavesTheMeetingRunningForTheHost() {
        val host = otherUser()
        val (meeting, activityId) = joinHeldBy(host)
        val me = UserManager.getImUserInfo().uid
        meeting.findViewById<View>(R.id.finishMeeting)!!.performClick()
        // Leaving as a non-host asks first through a plain dialog; its right-hand button goes on
        // with the leave.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sdialog_right).performClick()

        until { meeting.isFinishing }
        until {
            // The activity's members still in it: the host alone.
            val members = HttpApi.get(HttpModule.ACTIVITY).getActivityMember(host, activityId, null)?.data.orEmpty()
            members.size == 1 && members.single().uid != me
        }
    }

    @Test
    fun theHostEndsTheMeetingForEveryoneStillIn() {
        val other = otherUser()
        val meeting = Meetings.create(screens)
        // The other user joins through the API with their own token, so the host's member list
        // gains a second entry.
        HttpApi.get(HttpModule.ACTIVITY).joinMiteeActivitySyn(other, meeting.roomId)
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); meeting.memberListHelper.getAllMemberListList().size == 2 }
        meeting.findViewById<View>(R.id.finishMeeting)!!.performClick()
        // A host's finish button opens a sheet tagged "anchor exit" instead of a plain dialog, and
        // its exit_meeting_tv entry ends the meeting.
        until { meeting.supportFragmentManager.findFragmentByTag("anchor exit")?.isAdded == true }
        meeting.supportFragmentManager.findFragmentByTag("anchor exit")!!.requireView().findViewById<View>(R.id.exit_meeting_tv).performClick()

        until { meeting.isFinishing }
        until {
            // The room itself remains, but once the meeting has ended the server reports no
            // activity id for it.
            HttpApi.get(HttpModule.ROOM).getMiteeDetailRoomSyn(UserManager.getUserInfo().access_token, meeting.roomId).data.activity_id == null
        }
    }

    @Test
    fun aWiredHeadsetTakesTheSoundAndUnpluggingItGivesItToTheEarpiece() {
        val meeting = Meetings.create(screens)
        // The headset plug broadcast reaches the app's registered receivers; state 1 reports a
        // plugged headset and 0 an unplugged one.
        app.sendBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1))
        until { meeting.currState == FeatureConfig.VOICE_STATE.WIREDHEADSET }

        app.sendBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0))
        until { meeting.currState == FeatureConfig.VOICE_STATE.RECEIVER }
    }

    @Test
    fun theOnlyOneLeavingEndsTheMeeting() {
        val meeting = Meetings.create(screens)
        val roomId = meeting.roomId
        // The list must hold the creator alone, so the finish button takes the last-member path,
        // which asks for no confirmation here.
        until { meeting.memberListHelper.getAllMemberListList().size == 1 }
        meeting.findViewById<View>(R.id.finishMeeting)!!.performClick()

        until { meeting.isFinishing }
        until {
            HttpApi.get(HttpModule.ROOM).getMiteeDetailRoomSyn(UserManager.getUserInfo().access_token, roomId).data.activity_id == null
        }
    }

    @Test
    fun aDismissedGroupClosesTheMeeting() {
        val meeting = Meetings.create(screens)
        // The meeting's IM group is dismissed from outside the app, and the activity must finish
        // on its own.
        V2TIMCloud.dismissGroup(meeting.groupId)

        until { meeting.isFinishing }
    }

    @Test
    fun aMeetingLeftInTheBackgroundStaysInTheNotifications() {
        // POST_NOTIFICATIONS is granted first, since without it the notification checked below
        // would not be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val meeting = Meetings.create(screens)
        // Opening another activity puts the meeting in the background.
        screens.launch(android.app.Activity::class.java)

        var started: android.content.Intent? = null
        // Robolectric only records service starts, so the intent the meeting sent is captured and
        // used below to build MeetingService and run its start command by hand.
        until { shadowOf(app).nextStartedService?.also { started = it } != null }
        Robolectric.buildService(MeetingService::class.java, started).create().startCommand(0, 1)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Exactly one notification must be shown, titled with the meeting-starting string, while
        // the meeting itself keeps running.
        assertEquals(app.getString(R.string.meeting_starting), shown.single().extras.getString("android.title"))
        assertFalse(meeting.isFinishing)
    }
}
