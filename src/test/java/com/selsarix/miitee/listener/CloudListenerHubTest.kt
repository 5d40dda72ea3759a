/*
 * Runs on plain JUnit, with Bundle used only as a parameter type, and checks that CloudListenerHub
 * forwards room events to each added RoomEventListener. Adding the same recorder twice still
 * records each event once, and an object that is not a RoomEventListener is accepted without
 * error. Removal through get() stops delivery.
 */
package com.selsarix.miitee.listener

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test

class CloudListenerHubTest {

    private class Recorder : RoomEventListener {
        val calls = mutableListOf<String>()
        override fun onEnterRoom(result: Long) { calls.add("enter $result") }
        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) { calls.add("error $errCode") }
        override fun onExitRoom(reason: Int) { calls.add("exit $reason") }
        override fun onRemoteUserEnterRoom(userId: String?) { calls.add("in $userId") }
        override fun onRemoteUserLeaveRoom(userId: String?, reason: Int, roomId: String?) { calls.add("out $userId $roomId") }
        override fun onRoomDismiss(roomId: String?, rtcRoomId: String?) { calls.add("dismiss $roomId") }
    }

    @Test
    fun roomEventsReachRoomListenersUntilRemoved() {
        val hub = CloudListenerHub.getInstance()
        val recorder = Recorder()
        hub.addListener(recorder)
        hub.addListener(recorder)
        hub.addListener(Any())

        hub.onEnterRoom(120)
        hub.onRemoteUserLeaveRoom("u2", 0, "r1")
        CloudListenerHub.get().removeListener(recorder)
        hub.onRoomDismiss("r1", "rtc1")

        // The dismiss sent after removal is absent, and the leave call records its roomId.
        assertEquals(listOf("enter 120", "out u2 r1"), recorder.calls)
    }
}
