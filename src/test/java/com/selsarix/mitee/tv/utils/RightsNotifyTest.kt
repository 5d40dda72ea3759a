/*
 * Drives the two rights helpers the way a meeting screen does. MiteeTVUserRightsHelper turns a
 * RightsNotify message into a dialog only for the screen-limit subkey, and takes the dialog's
 * title and tips from the message content. ContainerRightsHelper, after refreshRights, reports the
 * refused check through its callback and leaves audio rights off.
 */
package com.selsarix.mitee.tv.utils

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.selsarix.mitee.R
import com.selsarix.mitee.component.MiteeCommonDialog
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.tv.event.RightsNotifyEvent
import com.selsarix.mitee.http.data.account.body.CheckRightsBody
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.testing.PhoneUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The large screen's rights in a meeting: a RightsNotify from the server, as a meeting screen hands
 * it to its rights helper, and the mic's rights check, which the server refuses.
 */
@RunWith(RobolectricTestRunner::class)
class RightsNotifyTest {

    /**
     * Builds a bare resumed activity as the host and points UserGlobal at its application. It then
     * hands the helper one RightsNotify event with the given subkey and a fixed title/tips body.
     * The activity is returned so the tests can look up its fragments.
     */
    private fun notify(subKey: String): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        UserGlobal.appContext = activity.application
        MiteeTVUserRightsHelper(activity.lifecycleScope, activity).onRightsNotify(
            RightsNotifyEvent(IMiteeMsg().key("RightsNotify").subKey(subKey).content("{\"title\":\"大屏数已满\",\"tips\":\"请升级\"}"))
        )
        // The dialog fragment is added through posted work, so the main looper must run before the
        // fragment lookup.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun theScreenLimitIsShownWithTheServersWords() {
        val dialog = notify("RoomScreenCountLimitReached").supportFragmentManager.findFragmentByTag("tvRightsDialog") as MiteeCommonDialog
        val view = dialog.requireView()
        assertEquals("大屏数已满", view.findViewById<TextView>(R.id.common_title).text.toString())
        assertEquals("请升级", view.findViewById<TextView>(R.id.common_content).text.toString())
    }

    @Test
    fun otherNotificationsShowNothing() {
        assertNull(notify("Assign").supportFragmentManager.findFragmentByTag("tvRightsDialog"))
    }

    @Test
    fun aRefusedCheckLeavesTheMicClosed() {
        PhoneUser.signIn()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val helper = ContainerRightsHelper(activity.lifecycleScope, activity)
        var notified: String? = null
        // The callback receives the name of the refused check. It is set from the helper's own
        // work, so the test polls for it with until.
        helper.setOnRightsNotify { notified = it }
        helper.refreshRights()
        PhoneUser.until { notified != null }
        assertEquals(CheckRightsBody.OnOpenScreenAudio, notified)
        assertFalse(helper.hasAudioRights())
    }
}
