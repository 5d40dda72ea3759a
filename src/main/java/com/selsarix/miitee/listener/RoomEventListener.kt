package com.selsarix.miitee.listener

import android.os.Bundle

/**
 * Room events that CloudListenerHub hands on to its listeners.
 */
interface RoomEventListener {
    fun onEnterRoom(result: Long)
    fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?)
    fun onExitRoom(reason: Int)
    fun onRemoteUserEnterRoom(userId: String?)
    fun onRemoteUserLeaveRoom(userId: String?, reason: Int, roomId: String?)
    fun onRoomDismiss(roomId: String?, rtcRoomId: String?)
}
