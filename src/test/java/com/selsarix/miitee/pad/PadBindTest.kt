/*
 * Checks pad screen binding at two levels: BindScreenDialog turning a typed ID into a
 * PadBindScreenInputEvent on EventBus, and PadBindManager forgetting the bound main screen when
 * pad mode is cleared. The test object subscribes itself and collects events in events; only the
 * test that needs events registers. tearDown unregisters it so later tests on the shared default
 * bus do not keep delivering to it. showBindDialog hosts the dialog in a bare AppCompatActivity
 * and drains the main looper so the dialog's view exists.
 */
package com.selsarix.miitee.pad

import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.R
import com.selsarix.miitee.pad.dialog.BindScreenDialog
import com.selsarix.miitee.pad.event.PadBindScreenInputEvent
import com.selsarix.mitee.screen.bind.BindScreenManager
import com.selsarix.mitee.http.data.device.BindScreenHttpData
import com.selsarix.mitee.user.UserGlobal
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PadBindTest {
    /**
     * Filled by onBind in delivery order; the dialog test expects exactly one entry.
     */
    private val events = mutableListOf<PadBindScreenInputEvent>()

    @Subscribe
    fun onBind(event: PadBindScreenInputEvent) {
        events.add(event)
    }

    @After
    fun tearDown() {
        // Only one test registers, so the check keeps tearDown from unregistering an object the
        // bus does not hold.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    private fun showBindDialog(): BindScreenDialog {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The AppCompat theme is applied before the dialog is shown so the dialog inflates with
        // it.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val dialog = BindScreenDialog()
        dialog.show(activity.supportFragmentManager, "bind screen")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun theTypedIdIsAskedToBeBound() {
        EventBus.getDefault().register(this)
        val dialog = showBindDialog()
        val root = dialog.requireView()

        root.findViewById<android.view.View>(R.id.confirm_btn).performClick()
        // With the input empty, the confirm click must post nothing.
        assertTrue("an empty ID binds nothing", events.isEmpty())

        root.findViewById<EditText>(R.id.input_edit).setText("900100")
        root.findViewById<android.view.View>(R.id.confirm_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("900100", events.single().miitee_id)
        // Sending the ID must also dismiss the dialog.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun leavingPadModeForgetsTheBoundScreen() {
        // Gives UserGlobal the application context before any PadBindManager call.
        UserGlobal.appContext = RuntimeEnvironment.getApplication()
        PadBindManager.enterPadMode()
        BindScreenManager.setMainScreen(BindScreenHttpData())
        PadBindManager.init()
        // With pad mode entered and a main screen set, init leaves screen mode off; after clear,
        // init turns screen mode back on and the main screen is null.
        assertFalse(PadBindManager.isScreenMode())

        PadBindManager.clear()
        PadBindManager.init()
        assertTrue(PadBindManager.isScreenMode())
        assertNull(BindScreenManager.getMainScreen())
    }
}
