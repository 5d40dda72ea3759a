/*
 * Robolectric test of VideoContainer hosted in a bare activity, set up after UserGlobal.appContext
 * is set and a TRTCCloud is bound. It checks that the system back action finishes the host
 * activity.
 */
package com.selsarix.mitee.container

import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.mitee.container.video.VideoContainer
import com.selsarix.mitee.user.UserGlobal
import com.tencent.trtc.TRTCCloud
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoContainerTest {

    @Test
    fun backLeavesTheScreen() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // as the app's start does
        UserGlobal.appContext = activity.application
        val container = VideoContainer()
        container.bindCloud(TRTCCloud.sharedInstance(activity), MeetingDetailInfo())
        // commitNow attaches the container at once, so it is in place before back is dispatched.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
