/*
 * Runs under Robolectric with the television qualifier and a reported touch screen, starting from
 * the large-screen home. padWithScreen presses the home's pad button and builds PadMainActivity
 * from the intent the home started. It then posts a bind event over EventBus carrying a
 * LargeScreenAccount's id, and waits for the whiteboard button to show. The tests press the pad's
 * buttons and check the intent each one starts, or follow PadMeetingActivity through Screens.
 * LargeScreen's until and idleFor do the waiting.
 */
package com.selsarix.miitee.pad

import android.content.pm.PackageManager
import android.view.View
import com.selsarix.miitee.R
import com.selsarix.miitee.pad.event.PadBindScreenInputEvent
import com.selsarix.mitee.tv.MiteeTVActivity
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.LargeScreen
import com.selsarix.testing.LargeScreenAccount
import com.selsarix.testing.Screens
import com.tencent.qcloud.tuikit.tuichat.ui.page.MiteeGroupChatFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A touch screen's home turns it into a pad, which binds a screen and starts a meeting or a whiteboard meeting. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class PadModeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The touch screen's home turned into a pad, bound to an online screen. */
    private fun padWithScreen(): PadMainActivity {
        // The touch screen feature is set before the home activity is built, so it is in place
        // when the home is created.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true)
        LargeScreen.start()
        val home = Robolectric.buildActivity(MiteeTVActivity::class.java).setup().get()
        // Earlier starts are cleared so that nextStartedActivity below returns the one the pad
        // button started.
        shadowOf(app).clearNextStartedActivities()
        home.findViewById<View>(R.id.pad_mode).performClick()
        val intent = shadowOf(app).nextStartedActivity
        // The home must finish once it hands over to the pad.
        assertTrue(home.isFinishing)
        val pad = Robolectric.buildActivity(PadMainActivity::class.java, intent).setup().get()

        val screen = LargeScreenAccount()
        // The bind event carries a freshly made LargeScreenAccount's id in miitee_id.
        EventBus.getDefault().post(PadBindScreenInputEvent().apply { miitee_id = screen.miiteeId })
        LargeScreen.until { pad.findViewById<View>(R.id.whiteBoardBtn)?.isShown == true }
        return pad
    }

    @Test
    fun thePadBindsAnOnlineScreenAndOpensItsOwnWhiteboardMeeting() {
        val pad = padWithScreen()
        pad.findViewById<View>(R.id.whiteBoardBtn).performClick()

        // peek leaves the intent queued while polling; it is taken off the queue only once it
        // targets PadMeetingActivity.
        LargeScreen.until { shadowOf(app).peekNextStartedActivity()?.component?.className == PadMeetingActivity::class.java.name }
        val opened = shadowOf(app).nextStartedActivity
        // The whiteboard button marks its meeting with createWhiteBoard inside the bundle extra.
        assertTrue(opened.getBundleExtra("bundle")!!.getBoolean("createWhiteBoard"))
    }

    /** The meeting screen that the pad's meeting button opens. */
    private fun padMeeting(screens: Screens): PadMeetingActivity {
        val pad = padWithScreen()
        shadowOf(app).clearNextStartedActivities()
        pad.findViewById<View>(R.id.connectBtn).performClick()
        return screens.follow(PadMeetingActivity::class.java)
    }

    @Test
    fun thePadsMeetingButtonOpensItsMeetingScreenWithItsMembersAndChat() {
        val meeting = padMeeting(Screens())
        // the meeting's members (the pad, which holds it; their list is fetched 200 ms later) and
        // the chat of its group
        LargeScreen.idleFor(Duration.ofMillis(300))
        LargeScreen.until { Screens.texts(meeting.findViewById(R.id.contentWrapper)).contains(UserManager.getImUserInfo().nickname) }
        // Exactly one group chat fragment must exist; it must be shown and placed in
        // bottomContainer.
        val chat = meeting.supportFragmentManager.fragments.filterIsInstance<MiteeGroupChatFragment>().single()
        assertTrue(chat.requireView().isShown && chat.id == R.id.bottomContainer)
    }

    @Test
    fun theMemberListOpenedInThePadsMeetingComesBackWhenTheScreenIsRecreated() {
        val screens = Screens()
        val shown = padMeeting(screens)
        LargeScreen.idleFor(Duration.ofMillis(300))
        shown.findViewById<View>(R.id.bottom_tools_member).performClick()
        LargeScreen.until { shown.supportFragmentManager.findFragmentByTag("memberList")?.isAdded == true }

        // recreate rebuilds the activity; the member list must come back under the same tag in the
        // new instance.
        val meeting = screens.recreate() as PadMeetingActivity
        LargeScreen.until { meeting.supportFragmentManager.findFragmentByTag("memberList")?.isAdded == true }
    }
}
