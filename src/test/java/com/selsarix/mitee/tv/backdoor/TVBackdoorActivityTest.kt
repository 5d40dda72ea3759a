/*
 * Tests the hidden debug screen. Ten taps on the version text open it, and so does posting its
 * start event. The ADB switch changes the global setting and its label, and the log button starts
 * the log manager. The Gpu.Gles10 shadow supplies the texture size that the screen's info text
 * must report.
 */
package com.selsarix.mitee.tv.backdoor

import android.content.pm.PackageManager
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.widget.Button
import com.selsarix.miitee.advance.dump.LogManagerActivity
import com.selsarix.miitee.event.TVBackdoorStartEvent
import com.selsarix.mitee.tv.MiteeTVActivity
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.view.TvVersionTextView
import com.selsarix.testing.Gpu
import com.selsarix.testing.LargeScreen
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television", shadows = [Gpu.Gles10::class])
class TVBackdoorActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun tenTapsOnTheVersionOpenTheBackdoorWhoseAdbSwitchGoesThroughTheGuard() {
        LargeScreen.start()
        // Sets up the guard before the home is built; the test does not use the returned value.
        LargeScreen.guard()
        val home = Robolectric.buildActivity(MiteeTVActivity::class.java).setup().get()
        val version = home.findViewById<TvVersionTextView>(R.id.version_view)

        // Ten ACTION_DOWN events, each with equal down and event times at point (1, 1). Only the
        // downs are sent, no ups.
        repeat(10) {
            val now = SystemClock.uptimeMillis()
            version.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        }
        // The tenth tap has already started the debug screen, with no idling needed.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(TVBackdoorActivity::class.java.name, opened.component!!.className)

        val backdoor = Robolectric.buildActivity(TVBackdoorActivity::class.java, opened).setup().get()
        val info = backdoor.findViewById<android.widget.TextView>(R.id.miteeUserInfo).text.toString()
        // The info must state the shadowed size as "N x N". On failure, the whole text is the
        // assertion's message.
        assertTrue(info, info.contains("maxTextureSize=${Gpu.MAX_TEXTURE_SIZE}x${Gpu.MAX_TEXTURE_SIZE}"))
        val adb = backdoor.findViewById<Button>(R.id.switch_adb_btn)
        // The off label uses an ASCII colon and the on label a full-width one. Both forms are
        // matched exactly.
        assertEquals("ADB : 关", adb.text)
        adb.performClick()
        // The setting reads 1 right after the click, while the label changes later, hence the
        // poll.
        assertEquals(1, Settings.Global.getInt(app.contentResolver, Settings.Global.ADB_ENABLED, 0))
        LargeScreen.until { adb.text == "ADB ：开" }

        backdoor.findViewById<Button>(R.id.log_manager_btn).performClick()
        // The started intent is resolved through the package manager, so an intent without an
        // explicit component still counts.
        val logs = app.packageManager.resolveActivity(shadowOf(app).nextStartedActivity, PackageManager.MATCH_DEFAULT_ONLY)
        assertEquals(LogManagerActivity::class.java.name, logs?.activityInfo?.name)
    }

    @Test
    fun theBackdoorEventOpensIt() {
        LargeScreen.start()

        EventBus.getDefault().post(TVBackdoorStartEvent())
        // Posting the event is enough: the app opens the debug screen itself.
        LargeScreen.until { shadowOf(app).peekNextStartedActivity()?.component?.className == TVBackdoorActivity::class.java.name }
    }
}
