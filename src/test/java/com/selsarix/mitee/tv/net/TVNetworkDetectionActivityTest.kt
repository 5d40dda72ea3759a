/*
 * Tests the network check screen. Half a second in it asks TRTC for a speed test, and when that
 * fails it toasts and shows "--" for quality. It then adds a point to the ping series each round.
 */
package com.selsarix.mitee.tv.net

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.tv.R
import com.selsarix.testing.LargeScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TVNetworkDetectionActivityTest {

    @Test
    fun theCheckAsksTrtcThenPingsTheTargetRoundAfterRound() {
        LargeScreen.start()
        val check = Robolectric.buildActivity(TVNetworkDetectionActivity::class.java).setup().get()
        // The first chart of the chart list; data set 1 is the ping series. It starts with a
        // single entry.
        val ping = (check.findViewById<RecyclerView>(R.id.chart_rv).adapter as ChartAdapter).getData()[0].dataSet[1]
        assertEquals(1, ping.entryCount)

        // half a second in, the check asks TRTC; its stand-in has no speed-test server, and the
        // failed result comes back through the app's TRTC listener and the hub
        LargeScreen.idleFor(Duration.ofMillis(500))
        assertEquals("网络检测失败，请重试", ShadowToast.getTextOfLatestToast())
        // After the failure the tip is hidden, with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, check.findViewById<TextView>(R.id.check_net_tip).visibility)
        assertEquals("--", check.findViewById<TextView>(R.id.net_quality_tv).text)

        // then rounds of pings (the mitee.ping.target setting, and the IP TRTC tested) add points
        val rounds = { n: Int -> LargeScreen.until { LargeScreen.idleFor(Duration.ofMillis(20)); ping.entryCount > n } }
        // Called with 1 and then 2, so two more rounds must each add a point.
        rounds(1)
        rounds(2)
    }
}
