/*
 * Checks dp conversion and orientation-fixed widths on a 360×640 dp xxhdpi portrait screen, where
 * one dp is three pixels, so 16 dp gives 48 px and 640 dp gives 1920 px.
 */
package com.selsarix.miitee.util

import com.selsarix.mitee.utils.ScreenMetrics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
class ScreenUtilsTest {

    @Test
    fun dpRoundToTheNearestPixel() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(48, DimensUtils.dp2Px(context, 16f))
        // 0.5 dp is 1.5 px, which rounds up to 2.
        assertEquals(2, DimensUtils.dp2Px(context, 0.5f))
    }

    @Test
    fun landscapeAndPortraitWidthsKeepToTheLongerAndShorterSide() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(1080, ScreenUtils.getScreenWidth(context))
        assertEquals(1920, ScreenMetrics.landscapeWidth(context))
        // In landscape the screen width becomes the longer side, 1920, while portraitWidth still
        // reports the shorter side, 1080.
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals(1920, ScreenUtils.getScreenWidth(context))
        assertEquals(1080, ScreenMetrics.portraitWidth(context))
    }
}
