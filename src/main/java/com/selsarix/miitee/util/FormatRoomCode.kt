package com.selsarix.miitee.util

/** A room code in groups of three digits: "123456789" gives "123 456 789". */
fun formatRoomCode(code: String) = code.replace("\\d{3}(?!$)".toRegex(), "$0 ")
