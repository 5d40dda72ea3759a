/*
 * Keeps a list of HistoryPhone entries as one JSON array string in a private preferences file.
 * Every read parses the whole array again, and every add rewrites the whole array.
 */
package com.selsarix.miitee.order.room

import android.content.Context
import com.alibaba.fastjson.JSON

/**
 * The phone numbers used to join booked meetings, kept in the app's preferences.
 */
object HistoryPhoneManager {
    private const val PREFS = "miitee_history_phone"
    private const val KEY = "phones"

    fun getHistoryPhone(context: Context?, phone: String): HistoryPhone? =
        load(context).firstOrNull { it.phoneName == phone }

    fun addHistoryPhone(context: Context?, historyPhone: HistoryPhone) {
        val prefs = context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE) ?: return
        val list = load(context)
        // Appends without looking for the same number, so duplicates can be stored;
        // getHistoryPhone then returns the earliest one.
        list.add(historyPhone)
        prefs.edit().putString(KEY, JSON.toJSONString(list)).apply()
    }

    private fun load(context: Context?): MutableList<HistoryPhone> {
        // A null context or no stored string gives an empty list rather than null.
        val json = context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getString(KEY, null)
        return json?.let { JSON.parseArray(it, HistoryPhone::class.java) } ?: mutableListOf()
    }
}
