/*
 * Runs the TV build (television qualifier) through a captive-portal sign-in. Starting ACService
 * with the portal action opens ACWebViewActivity, whose QR code must carry the screen's Bluetooth
 * address. The laser-paint service then shows its dialog, and pointer input from a phone is played
 * by posting MouseByteEvents on the default EventBus. The test checks that the resulting click
 * reaches the guard that LargeScreen started. Work on other threads is waited for with
 * LargeScreen.until.
 */
package com.selsarix.miitee.ac

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.selsarix.miitee.bleserver.base.MouseByteEvent
import com.selsarix.miitee.login.ACWebViewActivity
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.ble.laser.LaserPaintDialog
import com.selsarix.mitee.tv.ble.laser.LaserPaintDialogService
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
import org.robolectric.shadows.ShadowDialog
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class CaptivePortalTest {
    /**
     * A getter, so each use fetches the current test's application instead of one captured when
     * the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Packs one pointer event as four big-endian ints, 16 bytes: action, x, y, then 1920; a move
     * of (30, 20) becomes 00000002 0000001E 00000014 00000780.
     */
    private fun mouse(action: Int, x: Int = 0, y: Int = 0) =
        EventBus.getDefault().post(MouseByteEvent().apply {
            value = ByteBuffer.allocate(16).putInt(action).putInt(x).putInt(y).putInt(1920).array()
        })

    /** The QR code's text; null while the view shows none yet. */
    private fun decode(bitmap: Bitmap): String? {
        // Copies every pixel row by row, with the stride equal to the width, into ARGB ints for
        // ZXing's luminance source.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // NotFoundException, which ZXing throws when the image holds no readable code, becomes
        // null, so the until loop keeps polling.
        return try { MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text } catch (e: NotFoundException) { null }
    }

    @Test
    fun aSignInPageGetsThePhonesPointerAndItsClicksReachTheGuard() {
        LargeScreen.start()
        val guard = LargeScreen.guard()
        // The address set here is the one the QR code's a parameter must end with.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("AA:BB:CC:DD:EE:FF")

        Robolectric.buildService(ACService::class.java, Intent("portal")).create().startCommand(0, 1)
        // The service opens the sign-in page itself, so the page is built from the next activity
        // the application recorded as started.
        val page = Robolectric.buildActivity(ACWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val address = "AA:BB:CC:DD:EE:FF"
        LargeScreen.until {
            val qr = (page.findViewById<ImageView>(R.id.iv_scan).drawable as BitmapDrawable).bitmap
            // with the screen's BLE code, though no guide made one
            decode(qr)?.matches(Regex("https://miitee\\.com\\?s=1201&f=tv&b=\\d{4}&a=$address")) == true
        }

        // Drains the started services until the laser-paint one; first throws if none of them is
        // it.
        val laser = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == LaserPaintDialogService::class.java.name }
        assertEquals("start", laser.getStringExtra("what"))
        Robolectric.buildService(LaserPaintDialogService::class.java, laser).create().startCommand(0, 2)
        assertTrue(ShadowDialog.getLatestDialog() is LaserPaintDialog && ShadowDialog.getLatestDialog().isShowing)
        LargeScreen.until { true }

        // a drag moves the pointer; a press that stays put is a click there
        mouse(MotionEvent.ACTION_DOWN)
        // Moves 30 right and 20 down between a down and an up, so the pair is a drag.
        mouse(MotionEvent.ACTION_MOVE, 30, 20)
        mouse(MotionEvent.ACTION_UP)
        // A down and an up with no move between them, so the pair is a click.
        mouse(MotionEvent.ACTION_DOWN)
        mouse(MotionEvent.ACTION_UP)
        // a copy: the guard's binder thread adds to the list as it hears the app
        LargeScreen.until { guard.received.toList().any { it.containsKey("click") } }
        // Read from a fresh copy again, and single fails if more than one click arrived; the
        // coordinates come as strings.
        val click = guard.received.toList().single { it.containsKey("click") }
        assertEquals("990.0" to "560.0", click["downX"] to click["downY"])
    }
}
