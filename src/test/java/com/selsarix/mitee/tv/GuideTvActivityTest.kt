/*
 * Tests the large screen's setup flow under Robolectric with the television qualifier. The guide
 * advertises a code over BLE, a phone writes Wi-Fi details to a GATT characteristic, and once the
 * network reports connected the guide either leads to MiteeTVActivity or finishes.
 * aPhoneGivesItsWifi plays the phone through the shadow GATT server. connectTo sets the shadow
 * Wi-Fi and connectivity state and broadcasts the change. The ConnectNetActivity tests send the
 * device's Wi-Fi status broadcasts and check the page that they start or close.
 */
package com.selsarix.mitee.tv

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.widget.TextView
import androidx.core.view.allViews
import com.selsarix.miitee.bleserver.base.PackageSender
import com.selsarix.miitee.bleserver.connection.BLEConnectionService
import com.selsarix.miitee.pad.scene.TvConnectStatusFragment
import com.selsarix.mitee.tv.ble.BleClient
import com.selsarix.mitee.tv.connect.ConnectNetActivity
import com.selsarix.mitee.tv.connect.view.connectanim.AnimItemView
import com.selsarix.testing.LargeScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.ByteArrayInputStream
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class GuideTvActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aPhoneGivesTheScreenItsWifiOverBleAndTheGuideLeadsHome() {
        LargeScreen.start()
        val guide = Robolectric.buildActivity(GuideTvActivity::class.java).setup().get()
        // its first screen shows the code the screen advertises, by which the phone finds it
        LargeScreen.until { BleClient.connectionService?.serviceDatas?.isNotEmpty() == true }
        // The advertisement holds one service-data entry, and its bytes read as a string must
        // match the code on screen.
        val advertised = String(BleClient.connectionService!!.serviceDatas.values.single())
        // Whitespace is stripped from the shown code before comparing, so any spacing added for
        // display does not matter.
        assertEquals(advertised, guide.findViewById<TextView>(R.id.ble_device_code).text.replace(Regex("\\s"), ""))

        aPhoneGivesItsWifi(guide)
        assertEquals(MiteeTVActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theGuideOpenedForNoNetworkClosesOnceAPhoneGaveItsWifi() {
        LargeScreen.start()
        LargeScreen.bluetooth(true)
        // With no active network, the about screen is expected to start the guide within the 15
        // seconds of looper time advanced below.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        Robolectric.buildActivity(MiiteeTVAboutActivity::class.java).setup()
        LargeScreen.idleFor(Duration.ofSeconds(15))
        LargeScreen.until { shadowOf(app).peekNextStartedActivity()?.component?.className == GuideTvActivity::class.java.name }
        val guide = Robolectric.buildActivity(GuideTvActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        aPhoneGivesItsWifi(guide)
        assertTrue(guide.isFinishing)
    }

    /** A phone writes a network over BLE; once it is up, the guide's next step is due. */
    private fun aPhoneGivesItsWifi(guide: GuideTvActivity) {
        LargeScreen.until { BleClient.connectionService?.bluetoothGattServer != null }
        val service = BleClient.connectionService!!
        // Writes go to the characteristic whose UUID BLEConnectionService defines for connecting
        // Wi-Fi.
        val connect = service.getCharacteristic(UUID.fromString(BLEConnectionService.CONNECT_WIFI_CHARAC_UUID))
        val server = shadowOf(service.bluetoothGattServer)
        val phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")

        // the phone writes the network in packages that fit its MTU
        val network = """{"ssid":"office","pwd":"secret123","capabilities":"[WPA2-PSK-CCMP][ESS]"}"""
        // The JSON is streamed into PackageSender with 20 as its package size, and each package it
        // produces is delivered as one write request from the remote device.
        PackageSender.send(ByteArrayInputStream(network.toByteArray()), 20) {
            server.notifyOnCharacteristicWriteRequest(phone, 1, connect, false, false, 0, it)
        }
        LargeScreen.until { guide.networkLayout?.getCurrentFragment() is TvConnectStatusFragment }
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // WifiManager stores SSIDs wrapped in double quotes, so the network added for the phone's
        // ssid is matched with quotes around it.
        @Suppress("DEPRECATION")
        LargeScreen.until { wifi.configuredNetworks.any { it.SSID == "\"office\"" } }

        // the network comes up: the guide shows it, then takes its next step
        connectTo("office")
        LargeScreen.until { guide.status == 2 }
        // Five more seconds of looper time let the guide's delayed next step run.
        LargeScreen.idleFor(Duration.ofSeconds(5))
    }

    /**
     * The action name is a fixed prefix plus the given step; for example, start_1 gives
     * channel.iot.action.set.wifi.start_1.
     */
    private fun statusOf(action: String) = Intent("channel.iot.action.set.wifi.$action").putExtra("ssid", "office")

    /** The page that the device's Wi-Fi status starts, heard while no page is open. */
    private fun pageStartedBy(action: String): Intent {
        // With no page open, the status broadcast itself must start an activity, which is taken
        // off the queue so the next call sees a fresh one.
        app.sendBroadcast(statusOf(action))
        LargeScreen.until { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun theDevicesWifiSetupShowsItsProgress() {
        LargeScreen.start()

        val page = Robolectric.buildActivity(ConnectNetActivity::class.java, pageStartedBy("start_1")).setup()
        app.sendBroadcast(statusOf("success_1"))
        // the connecting waves stop with the result, those still due to begin too
        LargeScreen.idleFor(Duration.ofSeconds(4))
        assertTrue(page.get().window.decorView.allViews.filterIsInstance<AnimItemView>().none { it.animation != null })
        // Four more seconds, and the page must have closed itself after the result.
        LargeScreen.idleFor(Duration.ofSeconds(4))
        assertTrue(page.get().isFinishing)
        page.destroy()
    }

    @Test
    fun aResultHeardWithNoPageOpenLeavesTheNextResultItsOwnPage() {
        LargeScreen.start()

        // a page started with a result closes at once
        val page = Robolectric.buildActivity(ConnectNetActivity::class.java, pageStartedBy("success_1")).create()
        assertTrue(page.get().isFinishing)
        // Because the first page closed, the fail broadcast starts a new page, and that page
        // carries the state FAILED.
        assertEquals("FAILED", pageStartedBy("fail_1").getStringExtra("state"))
        page.destroy()
    }

    private fun connectTo(ssid: String) {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The SSID is given as raw bytes without quotes, and it matches the network that the phone
        // wrote.
        shadowOf(wifi).setConnectionInfo(WifiInfo.Builder().setSsid(ssid.toByteArray()).build())
        // A CONNECTED Wi-Fi network info becomes the active network, and the CONNECTIVITY_ACTION
        // broadcast below tells the app's listeners to check it again.
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
