/*
 * Robolectric test that runs a whiteboard preview against the server. It signs a phone user in,
 * creates a room and then a whiteboard for that room through the HTTP APIs, and builds a
 * FilePreviewData for the board. ContainerFactory must turn that preview into a
 * WhiteBoardContainer. Hosted in a bare activity, that container must call onBoardReady on its
 * ContainerCallback after openPreview.
 */
package com.selsarix.mitee.container

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.mitee.ContainerCallback
import com.selsarix.mitee.container.whiteboard.WhiteBoardContainer
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.PhoneUser
import com.tencent.trtc.TRTCCloud
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Behind the rights check (which the backend stand-in refuses): the whiteboard container as the
 * meeting's content presenter makes it once the check has passed, on the board the server made
 * for the meeting's room.
 */
@RunWith(RobolectricTestRunner::class)
class WhiteBoardContainerTest {

    @Test
    fun aWhiteboardJoinsTheServersBoardAndTellsTheMeetingItIsReady() {
        PhoneUser.signIn()
        // The signed-in user's token is passed to both the room call and the board call, and both
        // run synchronously on the test thread.
        val token = UserManager.currentUser()?.access_token
        val room = HttpApi.get(HttpModule.ROOM).createMiteeRoomSyn(token, 1, null).data
        val board = FilePreviewData().apply {
            fileCategory = FileCategory.WHITE_BOARD
            // The board ID from the server is stored as a string in wbRoomId.
            wbRoomId = ApiFactory.create(HttpConfig2.SHARE_FILE).createWhiteBoard(token, room.room_id)!!.data.wb_room_id.toString()
        }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        UserGlobal.appContext = activity.application
        // The WHITE_BOARD category is what makes the factory choose WhiteBoardContainer.
        val container = ContainerFactory().create(activity, board)
        assertTrue(container is WhiteBoardContainer)
        container.bindCloud(TRTCCloud.sharedInstance(activity), MeetingDetailInfo())
        var ready = false
        // The listener is set before the container is added and opened, so a ready signal sent
        // during either step is not missed.
        container.listener = object : ContainerCallback {
            override fun onContainerResumed(container: Fragment) {}
            override fun onResumeEnabled(enabled: Boolean) {}
            override fun onStoragePermissionGranted() {}
            override fun onBoardReady(container: BaseContainerCallback) {
                ready = true
            }
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()
        container.openPreview(board, true)
        // PhoneUser.until keeps waiting until onBoardReady has set the flag.
        PhoneUser.until { ready }
    }
}
