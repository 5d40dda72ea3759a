/*
 * Builds a screen-share URI with ShareUrlBuilder and reads it back with ShareUri: the source must
 * survive, the first map must come back through getParameter, and the second map only through
 * getQueryParameter.
 */
package com.selsarix.miitee.share

import com.selsarix.mitee.cos.data.FileCategory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareUrlBuilderTest {

    @Test
    fun aSharedMediaUriCarriesItsSourceAndBothSetsOfParams() {
        val uri = ShareUrlBuilder.buildShareUri(FileCategory.SHARE_SCREEN, "", mapOf("platform" to "5"), mapOf("uid" to "rtc7", "streamid" to "0"))
        val read = ShareUri(uri)
        assertEquals("trtc", read.source)
        assertEquals("5", read.getParameter("platform"))
        assertEquals("rtc7", read.getQueryParameter("uid"))
        assertEquals(null, read.getParameter("uid"))
    }
}
