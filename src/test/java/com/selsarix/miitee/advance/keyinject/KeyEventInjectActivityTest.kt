/*
 * Drives the key-injection tool. The user types a screen's id, and the tool asks to turn Bluetooth
 * on. It then scans for advertisements of the key service whose service data equals the id,
 * connects over GATT to that device alone, and writes key codes to the key characteristic.
 * Robolectric's Bluetooth shadows supply the scan results and a GATT server built when the app
 * connects, and they record each write. Before each test permissions are granted and Bluetooth is
 * turned off, so every first connect goes through the enable request.
 */
package com.selsarix.miitee.advance.keyinject

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selsarix.miitee.R
import com.selsarix.testing.PhoneUser
import com.selsarix.testing.PhoneUser.until
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt

/**
 * The large screen here is Robolectric's Bluetooth: an advertisement carrying its id as service
 * data, and a GATT server with the key characteristic.
 */
@RunWith(RobolectricTestRunner::class)
class KeyEventInjectActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = UUID.fromString("0000180a-1111-2222-0000-123456780000")
    private val keyCharacteristic = UUID.fromString("ddddeeee-1111-2222-0000-123456780005")
    private val adapter = BluetoothAdapter.getDefaultAdapter()

    @Before
    fun signIn() {
        PhoneUser.signIn()
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        )
        // Off, so connecting must first ask the user to enable Bluetooth.
        shadowOf(adapter).setEnabled(false)
    }

    private fun open(): KeyEventInjectActivity {
        KeyEventInjectActivity.start(app)
        return Robolectric.buildActivity(KeyEventInjectActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** Asks for a scan with that id typed; Bluetooth is off, so the app asks to turn it on. */
    private fun connect(activity: KeyEventInjectActivity, id: String): Intent {
        activity.findViewById<EditText>(R.id.et_inject_input)!!.setText(id)
        activity.findViewById<View>(R.id.btn_inject_connect)!!.performClick()
        // The enable request is started for a result, which the test answers later with
        // receiveResult.
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    /** An advertisement of the key service whose service data is the screen's id. */
    private fun advertisement(id: String): ScanRecord {
        // A 128-bit UUID goes over the air little-endian: the low 64 bits first, then the high, so
        // the 16 bytes are the UUID's big-endian bytes reversed.
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(service.leastSignificantBits).putLong(service.mostSignificantBits).array()
        val data = id.toByteArray()
        // Two AD structures, each a length byte counting type and data: 17 with type 0x07, the
        // complete list of 128-bit service UUIDs; then 17 plus the id's bytes with type 0x21,
        // service data for a 128-bit UUID, followed by the id, so id 5127 gives length 21.
        val bytes = byteArrayOf(17, 0x07) + uuid + byteArrayOf((17 + data.size).toByte(), 0x21) + uuid + data
        return ScanRecord.parseFromBytes(bytes)
    }

    @Test
    fun findsTheScreenByItsIdAndWritesKeyCodesToIt() {
        val activity = open()
        val connectButton = activity.findViewById<View>(R.id.btn_inject_connect)!!
        assertFalse(connectButton.isEnabled)
        val enable = connect(activity, "5127")
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.action)

        val device = adapter.getRemoteDevice("00:11:22:33:AA:BB")
        var gatt: android.bluetooth.BluetoothGatt? = null
        // Runs when the app connects to this device: it keeps the gatt for the checks below and
        // gives it the service with a writable key characteristic to discover.
        shadowOf(device).setGattConnectionInterceptor {
            gatt = it
            val screen = BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            screen.addCharacteristic(BluetoothGattCharacteristic(keyCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
            (shadowOf(it) as ShadowBluetoothGatt).addDiscoverableService(screen)
        }
        // Two screens advertise; the user turns Bluetooth on, and the scan finds the one asked for.
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        val other = adapter.getRemoteDevice("00:11:22:33:AA:CC")
        // Both results have the same signal strength and time, so only the id in the service data
        // tells the two screens apart.
        scanner.addScanResult(ScanResult(other, advertisement("9999"), -50, 0))
        scanner.addScanResult(ScanResult(device, advertisement("5127"), -50, 0))
        shadowOf(adapter).setEnabled(true)
        // Answering the enable request with OK is what lets the scan and connection go ahead.
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null)
        val status = activity.findViewById<TextView>(R.id.tv_inject_status)!!
        until { status.text.endsWith("连接成功") }
        // The screen with the other id never got a GATT connection.
        assertTrue(shadowOf(other).bluetoothGatts.isEmpty())

        activity.findViewById<View>(R.id.btn_inject_home)!!.performClick()
        // Each key is written as its code in decimal text: home as "3", voice as "769".
        assertArrayEquals("3".toByteArray(), (shadowOf(gatt) as ShadowBluetoothGatt).latestWrittenBytes)
        activity.findViewById<View>(R.id.btn_inject_voice)!!.performClick()
        assertArrayEquals("769".toByteArray(), (shadowOf(gatt) as ShadowBluetoothGatt).latestWrittenBytes)
    }
}
