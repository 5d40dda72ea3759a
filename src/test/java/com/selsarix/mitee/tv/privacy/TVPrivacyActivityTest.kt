/*
 * Tests the large screen's privacy flow under Robolectric. When the guard's meta-data asks for
 * consent, the home hands over to the privacy page. The page's agree button records consent,
 * starts the home again and finishes. The privacy text page loads its text from the backend page
 * and shows the privacy title.
 */
package com.selsarix.mitee.tv.privacy

import android.widget.Button
import android.widget.TextView
import com.selsarix.mitee.PrivacyHelper
import com.selsarix.mitee.tv.MiteeTVActivity
import com.selsarix.mitee.tv.R
import com.selsarix.testing.LargeScreen
import com.selsarix.testing.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TVPrivacyActivityTest {
    /**
     * Fetched on each use, so it always returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aScreenWhoseGuardAsksForConsentShowsThePrivacyPageFirst() {
        LargeScreen.start()
        LargeScreen.guard(mapOf("miitee_rooms_flag" to "meeting", "need_tv_privacy" to true))

        // setup() runs the home through resume. Because consent is asked for, the home finishes at
        // once and starts the privacy page. The next line takes that page's intent off the
        // started-activity queue.
        val home = Robolectric.buildActivity(MiteeTVActivity::class.java).setup().get()
        assertTrue(home.isFinishing)
        val page = Robolectric.buildActivity(TVPrivacyActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        page.findViewById<Button>(R.id.agreeBtn).performClick()
        assertTrue(PrivacyHelper.isAgreed(app))
        assertEquals(MiteeTVActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
    }

    @Test
    fun thePrivacyTextIsReadFromItsPage() {
        StandIns.backend!!.page("/docs/privacypolicy-tv.txt", "第一条 大屏收集的信息")
        TVPrivacyContentActivity.launchPrivacy(app)

        val page = Robolectric.buildActivity(TVPrivacyContentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The text arrives asynchronously, so the test polls for it instead of reading it right
        // after setup.
        LargeScreen.until { page.findViewById<TextView>(R.id.content_tv).text.toString() == "第一条 大屏收集的信息" }
        assertEquals(app.getString(R.string.tv_user_privacy_title), page.findViewById<TextView>(R.id.title_view).text)
    }
}
