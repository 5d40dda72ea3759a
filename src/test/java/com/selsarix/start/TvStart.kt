/*
 * Runs the large-screen app's start on a television configuration where w960dp-h540dp at xhdpi (2
 * pixels per dp) gives 1920 x 1080 pixels. The home is opened from the package's leanback launch
 * intent only after LargeScreen.start reports the screen logged in and connected. Its visible
 * texts are collected only once the QR image is set.
 */
package com.selsarix.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.selsarix.mitee.tv.MiteeTVActivity
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.LargeScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The large-screen app's start: a TV (1920 x 1080) boots the app, which logs the screen in with
 * its device id against the backend stand-in and connects it to the MQTT broker on this machine;
 * the launcher opens its home. Prints the texts the home shows, in order, and writes the screen to
 * target/tv-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TvStart {

    @Test
    fun start() {
        LargeScreen.start()
        val app = RuntimeEnvironment.getApplication()
        // The manifest must resolve a leanback launcher entry to MiteeTVActivity. The !! fails the
        // test if there is none.
        val launch = app.packageManager.getLeanbackLaunchIntentForPackage(app.packageName)!!
        assertEquals(MiteeTVActivity::class.java.name, launch.component!!.className)

        // NEW_TASK is added as a launcher would add it. The QR drawable being set is what the test
        // waits on before reading texts.
        val home = Robolectric.buildActivity(MiteeTVActivity::class.java, launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()
        LargeScreen.until { home.findViewById<ImageView>(R.id.qr).drawable != null }

        val texts = visibleTexts(home.window.decorView)
        texts.forEach { println(it) }
        val id = UserManager.getImUserInfo().miitee_id
        // The ID is shown with a space after its first four characters, so 12345678 must appear as
        // 1234 5678.
        assertTrue(texts.contains(id.substring(0, 4) + " " + id.substring(4)))

        val root = home.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/tv-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Unlike Screens.texts, an empty EditText contributes nothing instead of its hint. Hidden
     * subtrees are skipped whole, and blanks are dropped only at TextViews.
     */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
