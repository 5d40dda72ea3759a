package com.selsarix.miitee.pad

/** The large screen reads the same MeetingScreen messages as the pad. */
typealias PadMsgModel = MeetingScreenMsg
