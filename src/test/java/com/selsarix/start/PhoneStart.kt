/*
 * Runs the phone app's first start end to end, with native graphics. A launcher intent opens the
 * splash, and Screens follows each screen the app starts: guide, login, then home. The login takes
 * its captcha from the latest toast, and the home's agreement dialog is accepted. The test waits
 * for the IM login before checking the home's texts and drawing its window to a PNG. Screens is
 * closed after the test, so every opened activity is destroyed.
 */
package com.selsarix.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import com.selsarix.miitee.R
import com.selsarix.miitee.SplashActivity
import com.selsarix.miitee.homepage.MainActivity
import com.selsarix.miitee.login.LoginActivity
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.imlib.core.ImManager
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import com.selsarix.tvpi.module.guide.GuideActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/**
 * The phone app's first start, as the launcher starts it (`mvn -q test -Dtest=PhoneStart`): the
 * guide, the login (a phone and the captcha a test server shows), then the home with the user
 * agreement. Prints what each screen shows and writes the home as target/phone-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneStart {

    private val app = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @After
    fun close() = screens.close()

    /**
     * Collects the visible texts in view order through Screens.texts, prints them after the
     * screen's name joined by " | ", and returns them for assertions.
     */
    private fun show(name: String, view: View): List<String> {
        val shown = Screens.texts(view)
        println("$name: " + shown.joinToString(" | "))
        return shown
    }

    @Test
    fun firstStart() {
        // A test server, whose captcha the login shows.
        HttpConfig.switch2Config(HttpConfig.beta)
        screens.launch(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java))

        val guide = screens.follow(GuideActivity::class.java)
        assertTrue(show("guide", guide.window.decorView).contains(app.getString(R.string.guide_skip)))
        guide.findViewById<View>(R.id.tv_start_new)!!.performClick()
        // The guide finishes after its start button is clicked, so it is taken off the stack
        // before the next screen is followed.
        screens.back()

        val login = screens.follow(LoginActivity::class.java)
        show("login", login.window.decorView)
        login.findViewById<EditText>(R.id.phone_input)!!.setText("13800000009")
        login.findViewById<View>(R.id.get_code)!!.performClick()
        // The captcha is shown only in a toast, and only after the server answers, so the test
        // waits for a toast that starts with captcha.
        until { ShadowToast.getTextOfLatestToast()?.startsWith("captcha") == true }
        // Takes what follows the first colon and space, so a toast reading captcha: 1234 gives
        // 1234.
        login.findViewById<EditText>(R.id.captcha_input)!!.setText(ShadowToast.getTextOfLatestToast().substringAfter(": "))
        login.findViewById<View>(R.id.login_button)!!.performClick()
        // Waits for the login screen to finish on its own before popping it, so the follow below
        // sees the screen the login starts.
        until { login.isFinishing }
        screens.back()

        val home = screens.follow(MainActivity::class.java)
        // The user agreement comes first on the home.
        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(show("agreement", agreement.window!!.decorView).contains(app.getString(R.string.agreement_agree)))
        agreement.findViewById<View>(R.id.bt_agree)!!.performClick()
        // The nickname asserted below is read from ImManager, so the IM login must be complete
        // first.
        until { ImManager.getInstance().isLoggedIn }

        val shown = show("home", home.window.decorView)
        // The first visible text on the home must be the user's IM nickname.
        assertEquals(ImManager.getInstance().imUserInfo.nickname, shown.first())
        assertTrue(shown.contains(app.getString(R.string.main_create_meeting)))

        val decor = home.window.decorView
        // The bitmap takes the decor view's laid-out size, and drawing into it gives real pixels
        // because of the NATIVE graphics mode. PNG is lossless, so the quality value of 100 is
        // ignored.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The target directory may not exist yet in a clean tree.
        File("target").mkdirs()
        FileOutputStream("target/phone-start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
