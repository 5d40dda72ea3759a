package com.selsarix.miitee.pad

import android.content.pm.PackageManager
import android.view.View
import com.selsarix.miitee.R
import com.selsarix.miitee.pad.event.PadBindScreenInputEvent
import com.selsarix.mitee.tv.MiteeTVActivity
import com.selsarix.testing.LargeScreen
import com.selsarix.testing.LargeScreenAccount
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A touch screen's home turns it into a pad, which binds a screen and starts a whiteboard meeting. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class PadModeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun thePadBindsAnOnlineScreenAndOpensItsOwnWhiteboardMeeting() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true)
        LargeScreen.start()
        val home = Robolectric.buildActivity(MiteeTVActivity::class.java).setup().get()
        shadowOf(app).clearNextStartedActivities()
        home.findViewById<View>(R.id.pad_mode).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertTrue(home.isFinishing)
        val pad = Robolectric.buildActivity(PadMainActivity::class.java, intent).setup().get()

        val screen = LargeScreenAccount()
        EventBus.getDefault().post(PadBindScreenInputEvent().apply { miitee_id = screen.miiteeId })
        LargeScreen.until { pad.findViewById<View>(R.id.whiteBoardBtn)?.isShown == true }
        pad.findViewById<View>(R.id.whiteBoardBtn).performClick()

        LargeScreen.until { shadowOf(app).peekNextStartedActivity()?.component?.className == PadMeetingActivity::class.java.name }
        val opened = shadowOf(app).nextStartedActivity
        assertTrue(opened.getBundleExtra("bundle")!!.getBoolean("createWhiteBoard"))
    }
}
