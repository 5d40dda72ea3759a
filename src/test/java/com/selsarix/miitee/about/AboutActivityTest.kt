/*
 * Opens the about page as a signed-in user and checks the version text it shows. Clicking the
 * privacy entry must then open the simple web page, titled from R.string.user_privacy, loading the
 * privacy policy under the base URL that the mitee.base.url system property gives.
 */
package com.selsarix.miitee.about

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.selsarix.miitee.R
import com.selsarix.miitee.login.SimpleWebViewActivity
import com.selsarix.testing.PhoneUser
import com.selsarix.testing.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @After
    fun close() = screens.close()

    @Test
    fun theAboutPageShowsTheVersionAndOpensTheAgreementsFromThisMachine() {
        PhoneUser.signIn()
        val about = screens.launch(AboutActivity::class.java)
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.version_view)!!.text.toString())

        about.findViewById<View>(R.id.user_privacy)!!.performClick()
        val page = screens.follow(SimpleWebViewActivity::class.java)
        assertEquals(app.getString(R.string.user_privacy), page.findViewById<TextView>(R.id.title)!!.text.toString())
        // The shadow only records the URL handed to the WebView and fetches nothing, so the test
        // needs the property set but no server behind it.
        val loaded = shadowOf(page.findViewById<WebView>(R.id.web_view)!!).lastLoadedUrl
        assertEquals(System.getProperty("mitee.base.url") + "/legal/privacypolicy.html", loaded)
    }
}
