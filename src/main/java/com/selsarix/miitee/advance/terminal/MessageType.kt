/*
 * Supplies the key and sub-keys of the terminal's IM messages from one shared instance. createMsg
 * sets only the "tv_terminal" key, and any sub-key is left to the caller.
 */
package com.selsarix.miitee.advance.terminal

import com.selsarix.mitee.imlib.IMiteeMsg

/**
 * The large-screen terminal's messages: the phone asks the screen for its logs (sent through the
 * server to the screen's MQTT), and the screen answers over IM that it got the request.
 */
class MessageType private constructor() {
    fun msgKey() = "tv_terminal"

    fun sendSubKey() = "request_start_log"

    fun receivedSubKey() = "received_start_log"

    fun createMsg(): IMiteeMsg = IMiteeMsg().key(msgKey())

    companion object {
        val instance = MessageType()
    }
}
