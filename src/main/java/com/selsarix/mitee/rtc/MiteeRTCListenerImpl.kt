/*
 * Implements every MiteeRTCListener callback with an empty body, so a subclass overrides only the
 * events it handles.
 */
package com.selsarix.mitee.rtc

import android.os.Bundle
import com.selsarix.miitee.rtc.MiteeRTCListener

/**
 * A room listener that does nothing, so a listener overrides only what it handles.
 */
open class MiteeRTCListenerImpl : MiteeRTCListener {
    /**
     * Errors are dropped unless a subclass overrides this.
     */
    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {}

    override fun onEnterRoom(elapsed: Long) {}

    override fun onExitRoom(reason: Int) {}

    override fun onRemoteUserEnterRoom(userId: String?) {}

    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {}

    override fun onRoomDismiss(roomId: String?, userId: String?) {}
}
