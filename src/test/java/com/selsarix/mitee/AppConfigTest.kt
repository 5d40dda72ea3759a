/*
 * Checks how AppConfig2 and AppConfigHolder tell a phone from a large screen: a phone by default,
 * a TV once TvUtils.init has run, with screen modes following the resource qualifiers.
 */
package com.selsarix.mitee

import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.user.UserGlobal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {

    /**
     * Resets TvUtils' private static isTvPlatform by reflection, because the field is static and
     * would otherwise stay set for later tests that expect a phone.
     */
    @After
    fun phoneAgain() {
        TvUtils::class.java.getDeclaredField("isTvPlatform").apply { isAccessible = true }.setBoolean(null, false)
    }

    @Test
    fun theLargeScreenAppsStartDecidesPhoneOrLargeScreen() {
        UserGlobal.appContext = RuntimeEnvironment.getApplication()
        assertFalse(AppConfig2.holder.isTv())
        assertTrue(AppConfig2.holder.isMobileMode())
        assertEquals(1, AppConfig2.getPlatform())

        // what MiteeTVApp.init does, before the guard is bound
        TvUtils.init(null)
        assertTrue(AppConfig2.isTv())
        assertEquals(9, AppConfig2.getPlatform())
        // without the guard, lite rooms: no whiteboard, no metering
        assertFalse(TvUtils.isWhiteboardEnabled())
        assertFalse(AppConfigHolder.isReportEnabled())

        // Qualifiers are added to the current ones: sw600dp turns on landscape mode and television
        // turns on full-screen mode, while isPad stays false.
        RuntimeEnvironment.setQualifiers("+sw600dp")
        assertTrue(AppConfig2.holder.isLandscapeMode())
        RuntimeEnvironment.setQualifiers("+television")
        assertTrue(AppConfig2.holder.isFullScreenMode())
        assertFalse(AppConfig2.isPad())
    }
}
