/*
 * Holds process-wide, mutable chat settings: an optional user name and a simple-mode flag.
 */
package com.selsarix.mitee.chat

class ChatConfig {
    companion object {
        var userName: String? = null
        var simpleChatMode = false
    }
}
