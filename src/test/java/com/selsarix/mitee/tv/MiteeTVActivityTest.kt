/*
 * Checks the TV home screen: it shows the screen's Miitee ID and QR code, exports the ID and its
 * URL through the launcher's content provider, and briefly shows a message on an MQTT state
 * change. There is no shared setup, so each test starts LargeScreen itself.
 */
package com.selsarix.mitee.tv

import android.content.pm.ProviderInfo
import android.widget.ImageView
import android.widget.TextView
import com.selsarix.dongle.launcher.MiteeInfoProvider
import com.selsarix.mitee.tv.event.MqttConnectStateChangeEvent
import com.selsarix.mitee.tv.provider.MiteeContentHelper
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.LargeScreen
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class MiteeTVActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theHomeShowsTheScreensIdAndItsQrAndHandsThemToTheDevicesHome() {
        // Creates the launcher's provider under its authority before the app starts, so the home
        // has somewhere to write the ID.
        Robolectric.buildContentProvider(MiteeInfoProvider::class.java).create(ProviderInfo().apply { authority = MiteeInfoProvider.AUTHORITY })
        LargeScreen.start()
        val id = UserManager.getImUserInfo().miitee_id

        val home = Robolectric.buildActivity(MiteeTVActivity::class.java).setup().get()
        // The ID is shown split after its fourth character: "12345678" shows as "1234 5678".
        assertEquals(id.substring(0, 4) + " " + id.substring(4), home.findViewById<TextView>(R.id.miitee_id).text)
        // The QR image arrives later than the text, so it is polled for.
        LargeScreen.until { home.findViewById<ImageView>(R.id.qr).drawable != null }
        // Column 0 holds the raw ID and column 1 the URL built from it. `use` closes the cursor;
        // `moveToFirst` assumes at least one row.
        app.contentResolver.query(MiteeContentHelper.CONTENT_URI, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals(id, it.getString(0))
            assertEquals("https://miitee.com/?m=sm&bc=$id", it.getString(1))
        }
    }

    @Test
    fun theServiceStateShowsForAMomentWhenMqttChanges() {
        LargeScreen.start()
        val home = Robolectric.buildActivity(MiteeTVActivity::class.java).setup().get()
        val status = home.findViewById<TextView>(R.id.mitee_status_view)

        EventBus.getDefault().post(MqttConnectStateChangeEvent(false))
        // The message appears as soon as the event is posted, with no idling needed.
        assertEquals(app.getString(R.string.mqtt_disconnected), status.text)
        // After three seconds of idle time the message is cleared to an empty string.
        LargeScreen.idleFor(Duration.ofSeconds(3))
        assertEquals("", status.text)
    }
}
