/*
 * Opens the home screen for a signed-in phone user and checks what it lists and where its taps
 * lead. Rooms are created on the server first through HttpApi. The test then waits for their
 * topics among the home's texts and follows the activity a tap starts through Screens. The release
 * test publishes an update before sign-in, so the home offers it.
 */
package com.selsarix.miitee.homepage

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.R
import com.selsarix.miitee.meeting.MeetingMainActivity
import com.selsarix.miitee.order.OrderDetailActivity
import com.selsarix.miitee.user.MyCenterActivity
import com.selsarix.miitee.versionchecklib.v2.ui.UIActivity
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.PhoneApp
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import com.selsarix.testing.StandIns
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val screens = Screens()

    @After
    fun close() = screens.close()

    @Test
    fun theHomeShowsTheUsersMeetingsAndOpensTheUserCenter() {
        PhoneApp.signIn()
        // One day ahead is 24 × 3,600,000 ms = 86,400,000 ms, formatted in the device's default
        // time zone, so the booked meeting lies in the future.
        val tomorrow = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + 24 * 3600_000))
        HttpApi.get(HttpModule.ROOM).createMiteeRoomSyn(UserManager.getUserInfo().access_token, 11, "周会", tomorrow, 60, null)

        val home = PhoneApp.home(screens)
        until { Screens.texts(home.window.decorView).contains("周会") }
        // The user's IM nickname is shown on the home as well.
        assertTrue(Screens.texts(home.window.decorView).contains(UserManager.getImUserInfo().nickname))

        home.findViewById<View>(R.id.user_info)!!.performClick()
        screens.follow(MyCenterActivity::class.java)
    }

    @Test
    fun aBookedMeetingInTheListOpensItsDetail() {
        PhoneApp.signIn()
        val tomorrow = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + 24 * 3600_000))
        val room = HttpApi.get(HttpModule.ROOM).createMiteeRoomSyn(UserManager.getUserInfo().access_token, 11, "周会", tomorrow, 60, null).data

        val home = PhoneApp.home(screens)
        row(home, "周会").performClick()
        val detail = screens.follow(OrderDetailActivity::class.java)
        // The detail screen gets the tapped room as a serializable MiteeRoom under orderRoom,
        // inside the bundle extra.
        assertEquals(room.room_id, (detail.intent.getBundleExtra("bundle")!!.getSerializable("orderRoom") as MiteeRoom).room_id)
    }

    @Test
    fun aQuickMeetingTheUserHoldsIsListedAndJoined() {
        PhoneApp.signIn()
        // The room service is bound before the tap, because this tap joins the meeting.
        StandIns.bindRoomService()
        val room = HttpApi.get(HttpModule.ROOM).createMiteeRoomSyn(UserManager.getUserInfo().access_token, 1, mapOf("topic" to "晨会")).data

        row(PhoneApp.home(screens), "晨会").performClick()
        val meeting = screens.follow(MeetingMainActivity::class.java)
        until { meeting.roomId == room.room_id }
    }

    /** The row of 我的会议 whose topic is shown, once listed. */
    private fun row(home: MainActivity, topic: String): View {
        // Waiting for the text first means the list has bound its rows; first throws if no
        // laid-out row carries the topic.
        until { Screens.texts(home.window.decorView).contains(topic) }
        val list = home.findViewById<RecyclerView>(R.id.historyListRecyclerView)!!
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.order_topic)?.text?.toString() == topic }
    }

    @Test
    fun aNewReleaseIsOfferedAtTheHome() {
        // The release is published before sign-in and before the home opens; the test passes once
        // UIActivity starts.
        StandIns.backend!!.release("9.9.9", 9_000_000, 0, 2, ByteArray(16), "新功能", false)
        PhoneApp.signIn()
        PhoneApp.home(screens)
        screens.follow(UIActivity::class.java)
    }

    @Test
    fun theTabsSwitchBetweenMeetingsAndTheCloudDrive() {
        PhoneApp.signIn()
        val home = PhoneApp.home(screens)
        val nav = home.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.navView)!!
        val pager = home.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager)!!
        // Selecting a bottom tab moves the pager: the cloud tab goes to page 1 and the home tab
        // back to page 0.
        nav.selectedItemId = R.id.main_tab_cloud
        assertEquals(1, pager.currentItem)
        nav.selectedItemId = R.id.main_tab_home
        assertEquals(0, pager.currentItem)
    }
}
