/*
 * Checks UI's dp helpers, density adaptation to a design width, and its coroutine launch and
 * main-thread posting, on a 960×540 dp landscape hdpi screen. setUp hands the application to
 * UserGlobal before each test.
 */
package com.selsarix.miitee.util

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.selsarix.mitee.user.UserGlobal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import com.selsarix.mitee.tv.utils.UI as TvUI

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-hdpi")
class UITest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        UserGlobal.appContext = app
    }

    @Test
    fun dpRoundsWholeSizesAndKeepsFractionalOnes() {
        // hdpi: 1.5 px a dp
        assertEquals(5, UI.dp(3))
        // 3 dp is 4.5 px: the whole-size dp rounds it to 5, while dpToPx keeps 4.5.
        assertEquals(4.5f, UI.dpToPx(3f), 0.001f)
        // The TV module's scale gives the same pixels as UI.dp for the same size.
        assertEquals(UI.dp(7), TvUI.scale(7))
    }

    @Test
    fun adaptedDensitySpansTheScreenWithTheDesignWidth() {
        // After adapting to a design width of 1920, 1920 design units span the screen width and
        // 960 span half of it.
        ActivityUtils.adaptDensity(app, 1920)
        assertEquals(app.resources.displayMetrics.widthPixels, TvUI.scaledSize(1920))
        assertEquals(app.resources.displayMetrics.widthPixels / 2, UI.dp(960))
    }

    @Test
    fun launchWorksOffTheMainThreadAndRunOnMainOnIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var worker: Thread? = null
        var ui: Thread? = null
        // join inside runBlocking waits for the launched block to finish before its thread is
        // compared.
        runBlocking { UI.launch(activity) { worker = Thread.currentThread() }.join() }
        UI.runOnMain(activity) { ui = Thread.currentThread() }
        ShadowLooper.idleMainLooper()
        assertNotEquals(Looper.getMainLooper().thread, worker)
        assertEquals(Looper.getMainLooper().thread, ui)
    }
}
