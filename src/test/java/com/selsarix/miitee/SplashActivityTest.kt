package com.selsarix.miitee

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import com.selsarix.miitee.homepage.MainActivity
import com.selsarix.miitee.login.account.LogoutHelper
import com.selsarix.miitee.meeting.start.JoinMeetingActivity
import com.selsarix.miitee.order.OrderDetailActivity
import com.selsarix.miitee.util.permission.PermissionsUtil
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.utils.SpUtil
import com.selsarix.testing.PhoneApp
import com.selsarix.testing.PhoneUser
import com.selsarix.testing.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @After
    fun close() = screens.close()

    private fun link(path: String, room: MiteeRoom) =
        Intent(Intent.ACTION_VIEW, Uri.parse("miitee://miitee.com/$path?room_code=${room.room_code}&room_id=${room.room_id}"))

    /**
     * Read at each call, so it is the token of whoever signed in last.
     */
    private fun token() = UserManager.getUserInfo().access_token

    @Test
    fun aJoinLinkOpensTheMeetingToJoin() {
        // The room belongs to a second account, which then signs out, so the user who opens the
        // link joins someone else's meeting.
        PhoneUser.signIn("13900000001")
        val room = HttpApi.get(HttpModule.ROOM).createMiteeRoomSyn(token(), 1, null).data
        LogoutHelper.logout()
        PhoneApp.signIn("13800000001")

        screens.launch(SplashActivity::class.java, link("joinRoom", room))
        val join = screens.follow(JoinMeetingActivity::class.java)
        // The code from the link's query reaches the join screen as its roomCode extra.
        assertEquals(room.room_code, join.intent.getStringExtra("roomCode"))
    }

    @Test
    fun aBookingLinkToTheUsersOwnRoomOpensItsDetail() {
        PhoneApp.signIn("13800000001")
        // Start time one day ahead (24 * 3600_000 ms) in the format the create call takes, so the
        // booked meeting still lies in the future.
        val tomorrow = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + 24 * 3600_000))
        // Booked by the same user who then opens the link, which is the case the test name says
        // leads to the order detail rather than to joining.
        val room = HttpApi.get(HttpModule.ROOM).createMiteeRoomSyn(token(), 11, "周会", tomorrow, 60, null).data

        screens.launch(SplashActivity::class.java, link("bookRoom", room))
        val detail = screens.follow(OrderDetailActivity::class.java)
        // The detail screen gets the room as a Serializable under orderRoom inside the bundle
        // extra; a missing bundle fails the test at the !!.
        val shown = detail.intent.getBundleExtra("bundle")!!.getSerializable("orderRoom") as MiteeRoom
        assertEquals(room.room_id, shown.room_id)
    }

    @Test
    fun aLinkToNoMeetingSaysItHasEndedAndOpensTheHome() {
        PhoneApp.signIn("13800000001")
        // No room_id is given and the code is taken to match no room, so the splash must fall back
        // to the home screen and toast that the meeting has ended.
        screens.launch(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("miitee://miitee.com/joinRoom?room_code=99999999")))
        screens.follow(MainActivity::class.java)
        assertEquals(app.getString(R.string.meeting_already_end), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLinkWaitsForTheAgreement() {
        PhoneApp.signIn("13800000001")
        // With the agreement flag cleared, the splash must hold the link behind the agreement
        // dialog instead of finishing.
        SpUtil.putBoolean(app, MainActivity.KEY_IS_AGREE_AGREEMENT, false)
        PhoneUser.signIn("13900000001")
        val room = HttpApi.get(HttpModule.ROOM).createMiteeRoomSyn(token(), 1, null).data
        LogoutHelper.logout()
        PhoneUser.signIn("13800000001")

        val splash = screens.launch(SplashActivity::class.java, link("joinRoom", room))
        assertFalse(splash.isFinishing)
        // Agreeing releases the held link, so the join screen follows only after this click.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_agree)!!.performClick()
        val join = screens.follow(JoinMeetingActivity::class.java)
        assertEquals(room.room_code, join.intent.getStringExtra("roomCode"))
    }

    @Test
    fun aJoinLinkWithTheMicRefusedOpensTheHome() {
        PhoneApp.signIn("13800000001")
        // With the microphone refused, joining has to pass through the permission screen first.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        screens.launch(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("miitee://miitee.com/joinRoom?room_code=12345678")))
        // Delivers the refusal to the permission screen the way the system's result would arrive.
        screens.follow(PermissionsUtil.PermissionActivity::class.java)
            .onRequestPermissionsResult(1, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        // After backing out of the refusal, the next screen must be the home, not the join screen.
        screens.back()
        screens.follow(MainActivity::class.java)
    }
}
