/*
 * Holds one phone number, the only value HistoryPhoneManager stores and matches on.
 */
package com.selsarix.miitee.order.room

/**
 * A phone number a booked meeting was joined with before.
 */
class HistoryPhone {
    var phoneName: String = ""
}
