/*
 * Defines two constants, EXIT_ROOM and EXIT_WHITEBOARD, distinguishing kinds of exit.
 */
package com.selsarix.mitee.tv.utils

enum class ExitTypes {
    EXIT_ROOM,
    EXIT_WHITEBOARD
}
