/*
 * Checks small utilities against worked values: time and room-code formatting, the fast-tap guard,
 * QR encoding, the cloud query signature, clipboard reading, audio routing, status bar flags and
 * build info. Each test stands alone, and those that need a context take the Robolectric
 * application through app.
 */
package com.selsarix.miitee.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.app.Activity
import android.os.Looper
import android.view.View
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.selsarix.miitee.util.logger.SmartConstans
import com.selsarix.mitee.user.UserGlobal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigInteger
import java.security.MessageDigest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UtilRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun timesShowHoursOnlyFromOneHourOn() {
        // 65 s is one minute and five seconds, so no hour field is shown; 3725 s is 1 h 2 min 5 s,
        // so it gets one.
        assertEquals("01:05", TimeStringUtils.secToTime(65))
        assertEquals("01:02:05", TimeFormatter.format(3725))
        // This formatter takes milliseconds and shows hours and minutes: 65 minutes gives 01:05.
        assertEquals("01:05", com.selsarix.miitee.util.doc.FormatUtil.getHmFormat().format(65 * 60_000L))
    }

    @Test
    fun roomCodesAreGroupedByThree() {
        assertEquals("123 456 789", formatRoomCode("123456789"))
        // A trailing group shorter than three digits stays as it is.
        assertEquals("123 456 78", formatRoomCode("12345678"))
    }

    @Test
    fun aTapWithinTheIntervalIsFast() {
        val click = FastClick()
        // The first tap is not fast and an immediate second one is; after 600 ms of main-looper
        // time, a tap is not fast again.
        assertFalse(click.isFaskClick)
        assertTrue(click.isFaskClick)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertFalse(click.isFaskClick)
    }

    @Test
    fun qrCodeDecodesToItsContent() {
        val bitmap = QrCodeGenerator.Encoder.encode("https://miitee.example/r?c=123", 200, 200)
        val pixels = IntArray(200 * 200).also { bitmap.getPixels(it, 0, 200, 0, 0, 200, 200) }
        // Both colors must appear, and ZXing must decode the same pixels back to the encoded text.
        assertTrue(pixels.any { it == Color.BLACK } && pixels.any { it == Color.WHITE })
        val source = RGBLuminanceSource(200, 200, pixels)
        assertEquals("https://miitee.example/r?c=123", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
    }

    @Test
    fun cloudQueryIsSignedOverItsSortedEntries() {
        // getQueryMap adds appkey, replaces the given time and signs the result: the sign is the
        // MD5 of the keys and values joined in key order with APP_SECRET appended, written as 32
        // hex digits.
        val query = IOTServerUtil.getQueryMap(mapOf("ak" to "t", "time" to "old"))
        val content = "ak" + "t" + "appkey" + IOTServerUtil.APP_KEY + "time" + query["time"]
        val md5 = MessageDigest.getInstance("MD5").digest((content + IOTServerUtil.APP_SECRET).toByteArray())
        assertEquals(String.format("%032x", BigInteger(1, md5)), query["sign"])
        assertTrue(query["time"] != "old")
    }

    @Test
    fun clipboardGivesTheFirstItemsText() {
        // With no clip set, an empty string is returned.
        assertEquals("", ClipboardUtil.getCopy(app))
        val cm = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("l", "room 123"))
        assertEquals("room 123", ClipboardUtil.getCopy(app))
    }

    @Test
    fun audioPrefersAWiredHeadsetOverTheSpeaker() {
        val am = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        AudioUtils.choiceAudioModel(app)
        // Without a wired headset the speaker is used; with one, the speaker and Bluetooth SCO are
        // off and the mode is in-communication.
        assertTrue(am.isSpeakerphoneOn)
        @Suppress("DEPRECATION")
        am.isWiredHeadsetOn = true
        AudioUtils.choiceAudioModel(app)
        assertFalse(am.isSpeakerphoneOn)
        assertFalse(am.isBluetoothScoOn)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.mode)
    }

    @Test
    fun statusBarDarkModeClearsOnlyTheLightIcons() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val decor = activity.window.decorView
        StatusBarHelper.translucent(activity)
        StatusBarHelper.setStatusBarLightMode(activity)
        assertTrue(decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        // Dark mode clears the light-status-bar flag but keeps the layout-fullscreen flag and the
        // transparent color set by translucent.
        StatusBarHelper.setStatusBarDarkMode(activity)
        assertEquals(0, decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        assertTrue(decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN != 0)
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
    }

    @Test
    fun buildInfoIsReadFromTheInstalledPackage() {
        UserGlobal.appContext = app
        val info = SmartConstans.getBuildInfo()
        assertEquals(1, info.versionCode)
        assertEquals("1.0", info.displayVerName)
        // The test package reports version 1 as 1.0, and publishMode is the opposite of the debug
        // flag.
        assertEquals(!info.debug, info.publishMode)
    }
}
