/*
 * Drives the TV app from its home into the meeting activity by each way in: the waiting screen's
 * launch, a posted join request, and the screen's whiteboard event. It also checks what a running
 * meeting does. `home` runs before every test and leaves the app logged into IM with an empty
 * queue of started activities. `nextMeeting` then waits for the meeting's intent and takes it off
 * the queue. The `room` and `activity` extensions read the serialized MiteeRoom objects out of
 * that intent's "bundle" extra. Tests that need a live meeting build TVMeetingActivity from the
 * same intent.
 */
package com.selsarix.mitee.tv

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.selsarix.miitee.meeting.v2.TVMeetingActivity
import com.selsarix.mitee.cloud.CloudTestUser
import com.selsarix.mitee.container.ImageContainer
import com.selsarix.mitee.tv.view.ExitInTouchScreenDialog
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.http.method.wrapper.ActivityHttpMethodWrapper
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.tv.event.ScreenStartWhiteBoardEvent
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.LargeScreen
import com.selsarix.testing.PhoneAccount
import com.tencent.imsdk.v2.V2TIMCloud
import com.tencent.imsdk.v2.V2TIMManager
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.dialog.ConnectMiiteeIDDialog
import com.selsarix.miitee.dialog.InviteScreenDialog
import com.selsarix.miitee.dialog.MiteeInRoomTouchDialog
import com.selsarix.testing.LargeScreenAccount

/** From the home into a meeting: the room a join request names, or the screen's own whiteboard. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class JoinMeetingTest {
    /**
     * A getter, so every use reads Robolectric's current application instead of holding one.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Compared against the component class name of started intents. It must match
     * TVMeetingActivity's full name, which sits under the miitee package rather than mitee.
     */
    private val meeting = "com.selsarix.miitee.meeting.v2.TVMeetingActivity"

    /**
     * Order matters: LargeScreen has to start before the home is built. Waiting for IM login keeps
     * the tests from posting events before the app can act on them.
     */
    @Before
    fun home() {
        LargeScreen.start()
        Robolectric.buildActivity(MiteeTVActivity::class.java).setup()
        LargeScreen.until { MiteeTVApp.isImLogin() }
        // Drops whatever the home started itself, so the first intent `nextMeeting` takes is the
        // one the test caused.
        shadowOf(app).clearNextStartedActivities()
    }

    /**
     * Returns the meeting's intent and removes it from the queue, so a second call waits for a
     * newer one.
     */
    private fun nextMeeting(): Intent {
        // Only the head of the queue is peeked, so the wait succeeds only once the meeting's
        // intent is the next one queued.
        LargeScreen.until { shadowOf(app).peekNextStartedActivity()?.component?.className == meeting }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Both extensions fail with a null-pointer error if the "bundle" extra is absent, and with a
     * cast error if the entry is not a MiteeRoom. "activityInfo" is read as a MiteeRoom too,
     * through its activity_id and funcs fields.
     */
    private val Intent.room get() = getBundleExtra("bundle")!!.getSerializable("groupInfo") as MiteeRoom
    private val Intent.activity get() = getBundleExtra("bundle")!!.getSerializable("activityInfo") as MiteeRoom

    @Test
    fun theWaitingScreensRequestJoinsTheRoomAndItsActivityAndOpensTheMeeting() {
        // a room someone started
        val token = UserManager.getMiteeUserInfo().access_token
        // Creates a quick-meeting room synchronously over HTTP with the home's own access token.
        // `data` is the created room, whose room_id and topic the opened meeting must carry.
        val room = HttpApi.get(HttpModule.ROOM).createMiteeRoomSyn(token, MiteeRoom.ROOM_TYPE_QUICK_MEETING, mapOf("topic" to "周会")).data

        // `launch` only queues the waiting screen's intent. Building the activity from that popped
        // intent runs it through setup, and the activity then asks to join by itself.
        MiiteeTVImActivity.launch(app, room.room_id, "张三", null, false)
        Robolectric.buildActivity(MiiteeTVImActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val opened = nextMeeting()
        assertEquals(room.room_id, opened.room.room_id)
        assertEquals("周会", opened.room.topic)
        // The joined activity must offer a function with id "RTC".
        assertTrue(opened.activity.funcs.any { it.id == "RTC" })
        // A join by request never asks for a whiteboard, unlike the screen's own whiteboard path
        // further down.
        assertFalse(opened.getBundleExtra("bundle")!!.getBoolean("createWhiteBoard"))
    }

    @Test
    fun inTheMeetingTheMicStaysClosedWithoutRightsAndLeavingTakesTheScreenOutOfTheActivity() {
        val token = UserManager.getMiteeUserInfo().access_token
        val room = HttpApi.get(HttpModule.ROOM).createMiteeRoomSyn(token, MiteeRoom.ROOM_TYPE_QUICK_MEETING, mapOf("topic" to "周会")).data
        // Asks to join by posting the event directly, without the waiting screen. The two nulls
        // are passed in the inviter and traceparent positions.
        EventBus.getDefault().post(MiteeRequestJoinEvent(room.room_id, null, null))
        val opened = nextMeeting()
        // Granted before setup, so the permission is already in place when the meeting activity
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Shadows the `meeting` class-name property for the rest of this test.
        val meeting = Robolectric.buildActivity(TVMeetingActivity::class.java, opened).setup().get()

        // the member list is fetched 200 ms later; the backend stand-in refuses the audio right,
        // so the screen reports its mic closed
        LargeScreen.idleFor(java.time.Duration.ofMillis(300))
        // The screen's IM uid, used to pick the screen out of the member list.
        val uid = UserManager.getImUserInfo().uid
        // A local function, so every call queries the member list again over HTTP. It yields null
        // when the call, its data or the screen's entry is missing. "0" is passed as is.
        fun screen() = HttpApi.get(HttpModule.ACTIVITY).getActivityMember(token, opened.activity.activity_id, "0")?.data?.firstOrNull { it.uid == uid }
        // Polls until the server reports call_status 2 for the screen. That is the value this test
        // expects once the audio right is refused.
        LargeScreen.until { screen()?.call_status == 2 }

        // The exit button only opens a confirmation dialog. Idling the main looper commits that
        // dialog's fragment, so `single()` finds exactly one; it throws if there are none or
        // several.
        meeting.findViewById<View>(com.selsarix.miitee.R.id.tv_bottom_exit).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val confirm = meeting.supportFragmentManager.fragments.filterIsInstance<ExitInTouchScreenDialog>().single()
        // `sureBtn` comes from this module's R, while the exit button above comes from the miitee
        // R.
        confirm.requireView().findViewById<View>(R.id.sureBtn).performClick()
        // the screen has left the activity: it is no longer among its members
        LargeScreen.until { meeting.isFinishing && screen() == null }
    }

    /** The screen in a meeting a phone user holds, joined as the waiting screen's request joins it. */
    private fun screenIn(host: PhoneAccount): TVMeetingActivity {
        // `holdMeeting` has the phone account start a meeting, and its room_id feeds the same join
        // event the waiting screen would post.
        EventBus.getDefault().post(MiteeRequestJoinEvent(host.holdMeeting("周会").getString("room_id"), null, null))
        // Builds the meeting from the intent the join opened, so the result is the running
        // activity the tests then act on.
        return Robolectric.buildActivity(TVMeetingActivity::class.java, nextMeeting()).setup().get()
    }

    @Test
    fun theScreenLeavesWhenTheHostEndsTheMeeting() {
        val host = PhoneAccount("host")
        // The host's account also holds the token and activity id that the next call needs.
        val meeting = screenIn(host)

        // The host ends the activity over HTTP with its own token. The screen's meeting must then
        // finish without any action on the screen's side.
        HttpApi.get<ActivityHttpMethodWrapper>(HttpModule.ACTIVITY).destroyMiteeActivitySyn(host.token, host.activityId)
        LargeScreen.until { meeting.isFinishing }
    }

    @Test
    fun aDocumentAMemberSharesShowsOnTheScreenAndFollowsTheSharersPage() {
        val host = PhoneAccount("host")
        val meeting = screenIn(host)
        // Both ids come from the meeting's detail info. The `!!` makes the test fail if the
        // meeting has not loaded them yet.
        val roomId = meeting.getMeetingDetailInfo()!!.roomId!!
        val group = meeting.getMeetingDetailInfo()!!.activityGroupId
        // the host's phone shares two cloud files into the room, a two-page document showing, and
        // signals the room's members to open it
        val share = HttpApi.get(HttpModule.SHARE_FILE)
        // One file goes in through the batch call and the other through the single-file call. Each
        // is uploaded from the host's cloud space first.
        share.batchShareFileToRoom(host.token, roomId, listOf(host.upload("notes.pdf", CloudTestUser.pdf("notes.pdf").readBytes())))
        share.shareFileToRoom(host.token, host.upload("plan.pdf", CloudTestUser.pdf("plan.pdf").readBytes()), roomId, 1, 1, null)
        // A second IM client logs in as the host and joins the activity's group, so the signals
        // come from another member rather than from the screen.
        val phone = V2TIMCloud.newClient().apply { initSDK(app, 1, null); login("host", "sig", null); joinGroup(group, "", null) }
        // The invitees are just the screen's logged-in IM user.
        val screen = listOf(V2TIMManager.getInstance().loginUser)
        // The docOpen payload gives pageSize 2, which is the page count the pager below must
        // reach.
        V2TIMCloud.signalingOf(phone).inviteInGroup(group, screen, IMiteeMsg.docOpen("""{"room_id":"$roomId","pageSize":2}""").toString(), true, 30, null)

        var pages: ViewPager2? = null
        // The safe casts yield null while any other container is showing, so the loop keeps
        // waiting. The found pager is kept in `pages` for the page-change check.
        LargeScreen.until {
            pages = (meeting.containerPresenter?.currentContainer as? ImageContainer)?.view?.findViewById(com.selsarix.mitee.R.id.viewPager)
            pages?.adapter?.itemCount == 2
        }
        // Page 2 in the message must land on pager index 1, because ViewPager2 counts from zero.
        V2TIMCloud.signalingOf(phone).inviteInGroup(group, screen, IMiteeMsg.docChangePage("""{"page":2,"scale":1}""").toString(), true, 30, null)
        LargeScreen.until { pages!!.currentItem == 1 }
    }

    @Test
    fun aRoomThatIsNotThereEndsTheWaitingScreen() {
        // "r-none" names no room, and no inviter is given.
        MiiteeTVImActivity.launch(app, "r-none", null, null, false)
        val waiting = Robolectric.buildActivity(MiiteeTVImActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The waiting screen ends itself after the failed join, and the latest toast must carry
        // the join-failure text.
        LargeScreen.until { waiting.isFinishing }
        assertEquals("加入房间失败！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theScreensWhiteboardOpensItsOwnNewMeetingWithOne() {
        // The screen's whiteboard event needs no room beforehand: the app opens a meeting of its
        // own.
        EventBus.getDefault().post(ScreenStartWhiteBoardEvent())
        val opened = nextMeeting()
        // The room is created by the screen itself, and its intent asks for a whiteboard, unlike a
        // join by request.
        assertEquals(UserManager.getImUserInfo().uid, opened.room.creator_uid)
        assertTrue(opened.getBundleExtra("bundle")!!.getBoolean("createWhiteBoard"))
    }

    @Test
    fun aScreenWhoseIdIsTypedInTheMeetingIsInvitedIntoIt() {
        val token = UserManager.getMiteeUserInfo().access_token
        val room = HttpApi.get(HttpModule.ROOM).createMiteeRoomSyn(token, MiteeRoom.ROOM_TYPE_QUICK_MEETING, mapOf("topic" to "周会")).data
        EventBus.getDefault().post(MiteeRequestJoinEvent(room.room_id, null, null))
        val meeting = Robolectric.buildActivity(TVMeetingActivity::class.java, nextMeeting()).setup().get()
        // A second screen account: its Miitee ID is typed on the keypad, and the invitations it
        // receives are recorded.
        val other = LargeScreenAccount("screen-digest-2")
        // Runs queued main-looper work, so each dialog's fragment is committed before it is looked
        // up.
        val idle = { shadowOf(android.os.Looper.getMainLooper()).idle() }

        // the touch menu's connect item, the invite dialog's input, the Miitee ID on its keyboard
        meeting.findViewById<View>(R.id.tv_bottom_touch).performClick()
        idle()
        val menu = meeting.supportFragmentManager.fragments.filterIsInstance<MiteeInRoomTouchDialog>().single()
        // The first child of the touch menu's list is the connect entry. `getChildAt(0)` needs the
        // list to have laid out at least one row.
        menu.requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        idle()
        val invite = meeting.supportFragmentManager.fragments.filterIsInstance<InviteScreenDialog>().single()
        invite.requireView().findViewById<View>(R.id.input).performClick()
        idle()
        // The keypad dialog lives in the invite dialog's child fragment manager, not the
        // activity's.
        val keyboard = invite.childFragmentManager.fragments.filterIsInstance<ConnectMiiteeIDDialog>().single().requireView()
        val keys = listOf(R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9)
        // Each digit character minus '0' gives its index into `keys`, so '7' − '0' = 7 presses
        // btn_7. Any character other than a digit would index outside the list.
        other.miiteeId.forEach { keyboard.findViewById<View>(keys[it - '0']).performClick() }
        keyboard.findViewById<View>(R.id.joinBtn).performClick()

        LargeScreen.until { other.invitations.isNotEmpty() }
        val sent = other.invitations.single()
        // The invitation arrives as JSON nested in a string, so its quotes come backslash-escaped.
        // The check therefore looks for \"room_id\":\"<id>\", and likewise for room_code.
        assertTrue(sent.contains("\\\"room_id\\\":\\\"${room.room_id}\\\"") && sent.contains("\\\"room_code\\\":\\\"${room.room_code}\\\""))
    }
}
