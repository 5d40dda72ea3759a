/*
 * Launches GuideActivity through Screens, closed after each test, and checks that the guide starts
 * unshown, that its third page lights the third indicator and alone shows the tip, and that
 * tapping the tip finishes the activity and records the guide as shown.
 */
package com.selsarix.tvpi.module.guide

import android.view.View
import android.widget.ImageView
import com.selsarix.miitee.widget.CustomViewPager
import com.selsarix.mitee.R
import com.selsarix.testing.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @After
    fun close() = screens.close()

    @Test
    fun theLastPagesTipEndsTheGuideForGood() {
        assertFalse(GuideActivity.hasShowedGuide(app))
        val guide = screens.launch(GuideActivity::class.java)
        val pager = guide.findViewById<CustomViewPager>(R.id.view_pager_new)!!
        // Zero-based: 2 is the third page.
        pager.currentItem = 2
        // The third page's indicator is the one lit.
        assertEquals(R.drawable.bg_ff188cff, shadowOf(guide.findViewById<View>(R.id.id_guide_icon_3)!!.background).createdFromResId)
        // Only the last page has its tip; tapping it ends the guide.
        val tip = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<ImageView>(R.id.id_guide_icon_tips)!! }
            .single { it.visibility == View.VISIBLE }
        // The single() above fails the test unless exactly one page's tip is visible.
        tip.performClick()
        assertTrue(guide.isFinishing)
        assertTrue(GuideActivity.hasShowedGuide(app))
    }
}
