package com.selsarix.miitee.order

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.R
import com.selsarix.miitee.meeting.MeetingMainActivity
import com.selsarix.miitee.order.picker.DatePicker
import com.selsarix.miitee.order.picker.widget.WheelView
import com.selsarix.miitee.meeting.start.CreateMiteeDialogFragment
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.cloud.CloudTestUser
import com.selsarix.testing.PhoneApp
import com.selsarix.testing.StandIns
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class OrderMainActivityTest {

    private val screens = Screens()

    @After
    fun close() = screens.close()

    /** The home's create, then book: the booking screen. */
    private fun booking(): OrderMainActivity {
        PhoneApp.signIn()
        val home = PhoneApp.home(screens)
        home.findViewById<View>(R.id.createMitee)!!.performClick()
        until { created(home.supportFragmentManager.fragments) != null }
        created(home.supportFragmentManager.fragments)!!.requireView().findViewById<View>(R.id.createOrderMeeting).performClick()

        return screens.follow(OrderMainActivity::class.java)
    }

    /** The booking screen, its topic typed and booked. */
    private fun book(topic: String): OrderDetailActivity {
        val order = booking()
        order.findViewById<EditText>(R.id.orderTheme)!!.setText(topic)
        order.findViewById<View>(R.id.orderCreateMeeting)!!.performClick()
        return screens.follow(OrderDetailActivity::class.java)
    }

    private fun created(fragments: List<Fragment>): CreateMiteeDialogFragment? =
        fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<CreateMiteeDialogFragment>().firstOrNull { it.isAdded }

    private fun room(id: String) = HttpApi.get(HttpModule.ROOM).getMiteeDetailRoomSyn(UserManager.getUserInfo().access_token, id).data

    @Test
    fun aBookedMeetingIsShownAndCancelledFromItsDetail() {
        val detail = book("评审会")
        assertEquals("评审会", detail.findViewById<TextView>(R.id.beforeMeetingTitle)!!.text.toString())
        assertEquals(11, room(detail.roomId).room_type)

        detail.findViewById<View>(R.id.beforeMeetingLittlePoint)!!.performClick()
        until { detail.supportFragmentManager.findFragmentByTag("config")?.view != null }
        detail.supportFragmentManager.findFragmentByTag("config")!!.requireView().findViewById<View>(R.id.order_adjust_meeting_exit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sdialog_right)!!.performClick()

        until { detail.isFinishing }
        assertEquals(3, room(detail.roomId).status)
    }

    @Test
    fun aCloudFileIsAddedToTheBookedMeeting() {
        StandIns.bindRoomService()
        val detail = book("评审会")
        val file = CloudTestUser.upload(CloudTestUser.pdf("议程.pdf"))

        detail.findViewById<View>(R.id.addDocText)!!.performClick()
        until { detail.supportFragmentManager.findFragmentByTag("cloud")?.view?.findViewById<View>(R.id.select_icon)?.isShown == true }
        val picker = detail.supportFragmentManager.findFragmentByTag("cloud")!!
        picker.requireView().findViewById<View>(R.id.select_icon)!!.performClick()
        picker.requireView().findViewById<View>(R.id.addFileBtn)!!.performClick()

        until { detail.findViewById<RecyclerView>(R.id.docContainer)!!.adapter!!.itemCount == 1 }
        assertEquals(file.file_key, MeetingRoomFileHelper.getRoomFileList(detail.roomId)!!.single().file_key)
    }

    @Test
    fun theBookedMeetingsInviteCopiesItsLink() {
        val detail = book("评审会")
        detail.findViewById<View>(R.id.conferenceInvite)!!.performClick()
        until { detail.supportFragmentManager.findFragmentByTag("invite")?.view != null }
        val invite = detail.supportFragmentManager.findFragmentByTag("invite")!!.requireView()
        val code = room(detail.roomId).room_code
        assertEquals(code, invite.findViewById<TextView>(R.id.room_code).text.toString().replace(" ", ""))

        until {
            invite.findViewById<View>(R.id.invite_copy).performClick()
            clipboard().contains("bookRoom")
        }
        assertTrue(clipboard().contains("room_code=$code"))
    }

    private fun clipboard() = (RuntimeEnvironment.getApplication().getSystemService(android.content.ClipboardManager::class.java))
        .primaryClip?.getItemAt(0)?.text?.toString() ?: ""

    @Test
    fun aMeetingWithoutATopicIsNotBooked() {
        val order = booking()
        order.findViewById<View>(R.id.orderCreateMeeting)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(order.getString(R.string.miitee_meeting_topic_not_null), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(order).nextStartedActivity)
    }

    @Test
    fun theDayPickedIsTheDayBooked() {
        val order = booking()
        order.findViewById<EditText>(R.id.orderTheme)!!.setText("评审会")
        val start = order.findViewById<View>(R.id.orderStartTime)!!
        start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val picker = ShadowDialog.getLatestDialog() as DatePicker
        val days = picker.findViewById<WheelView>(R.id.wheel_picker_date_day_wheel)!!
        // A tap a row below the middle (above it on the month's last day) picks that day.
        val row = if (days.currentPosition < days.itemCount - 1) 1 else -1
        val shown = picker.wheelLayout.selectedDay
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, days.height / 2f, 0))
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, days.height / 2f + row * 40 * order.resources.displayMetrics.density, 0))
        val day = picker.wheelLayout.selectedDay
        assertEquals(shown + row, day)
        picker.findViewById<View>(R.id.picker_ok)!!.performClick()

        order.findViewById<View>(R.id.orderCreateMeeting)!!.performClick()
        val detail = screens.follow(OrderDetailActivity::class.java)
        assertEquals(day, SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(room(detail.roomId).extra.appointment.start_time)!!.date)
    }

    @Test
    fun aBookedMeetingIsStartedFromItsDetail() {
        val detail = book("评审会")
        detail.findViewById<View>(R.id.conferenceStartMeeting)!!.performClick()

        screens.follow(MeetingMainActivity::class.java)
        assertEquals(1, room(detail.roomId).status)
    }
}
