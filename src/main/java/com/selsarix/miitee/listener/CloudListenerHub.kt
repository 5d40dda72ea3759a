package com.selsarix.miitee.listener

import android.os.Bundle
import com.selsarix.mitee.p.SpeedTestCallback
import com.tencent.trtc.TRTCCloudDef
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One place where screens subscribe to the meeting cloud's callbacks. The room events it receives
 * go to every listener that is a RoomEventListener; other kinds of listener are held for the
 * callbacks of their own kind.
 */
class CloudListenerHub private constructor() : RoomEventListener {

    private val listeners = CopyOnWriteArrayList<Any>()

    fun addListener(listener: Any) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Any) {
        listeners.remove(listener)
    }

    private inline fun forEachRoomListener(block: (RoomEventListener) -> Unit) {
        listeners.filterIsInstance<RoomEventListener>().forEach(block)
    }

    override fun onEnterRoom(result: Long) = forEachRoomListener { it.onEnterRoom(result) }

    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) =
        forEachRoomListener { it.onError(errCode, errMsg, extraInfo) }

    override fun onExitRoom(reason: Int) = forEachRoomListener { it.onExitRoom(reason) }

    override fun onRemoteUserEnterRoom(userId: String?) = forEachRoomListener { it.onRemoteUserEnterRoom(userId) }

    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int, roomId: String?) =
        forEachRoomListener { it.onRemoteUserLeaveRoom(userId, reason, roomId) }

    override fun onRoomDismiss(roomId: String?, rtcRoomId: String?) =
        forEachRoomListener { it.onRoomDismiss(roomId, rtcRoomId) }

    /** A TRTC speed test's result, for the listeners that wait for one. */
    fun onSpeedTestResult(result: TRTCCloudDef.TRTCSpeedTestResult?) =
        listeners.filterIsInstance<SpeedTestCallback>().forEach { it.onSpeedTestResult(result) }

    companion object {
        private val hub = CloudListenerHub()

        @JvmStatic
        fun getInstance(): CloudListenerHub = hub

        @JvmStatic
        fun get(): CloudListenerHub = hub
    }
}
