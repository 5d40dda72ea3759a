/*
 * Robolectric tests of ImageContainer paging through a preview. shown sets UserGlobal.appContext,
 * binds a TRTCCloud and an empty MeetingDetailInfo, and hosts the container in a bare activity; it
 * returns the container together with its ViewPager2. doc builds a three-page preview whose
 * initPage counts from 1. Each openPreview is followed by idling the main looper before the pager
 * is read.
 */
package com.selsarix.mitee.container

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.mitee.R
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.user.UserGlobal
import com.tencent.trtc.TRTCCloud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageContainerTest {

    private fun shown(): Pair<ImageContainer, ViewPager2> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // as the app's start does
        UserGlobal.appContext = activity.application
        val container = ImageContainer()
        container.bindCloud(TRTCCloud.sharedInstance(activity), MeetingDetailInfo())
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()
        // commitNow creates the fragment's view synchronously, so requireView is valid at once.
        return container to container.requireView().findViewById(R.id.viewPager)
    }

    private fun doc(category: FileCategory, initPage: Int) = FilePreviewData().apply {
        fileCategory = category
        // Three page URLs give the adapter three items.
        previewUrlList = mutableListOf("http://127.0.0.1:18470/p1.png", "http://127.0.0.1:18470/p2.png", "http://127.0.0.1:18470/p3.png")
        this.initPage = initPage
    }

    @Test
    fun aSharedDocumentOpensAtItsPageAndOnlyItsSharerTurnsPages() {
        val (container, pager) = shown()
        container.openPreview(doc(FileCategory.DOC, 2), false)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(3, pager.adapter!!.itemCount)
        // initPage 2 lands on pager index 1, and initPage 3 below lands on index 2.
        assertEquals(1, pager.currentItem)
        // With false passed to openPreview, the pager takes no swipes.
        assertFalse(pager.isUserInputEnabled)

        container.openPreview(doc(FileCategory.DOC, 3), true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        // Opening again with true lets the user swipe.
        assertTrue(pager.isUserInputEnabled)
    }

    @Test
    fun anImageIsNeverTurnedByHand() {
        val (container, pager) = shown()
        container.openPreview(doc(FileCategory.IMAGE, 0), true)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, pager.currentItem)
        // For an image, passing true still leaves swiping off.
        assertFalse(pager.isUserInputEnabled)
    }
}
