package com.selsarix.mitee.member.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selsarix.miitee.order.room.HistoryPhone
import com.selsarix.mitee.R

class HistoryPhoneItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    var historyPhone: TextView = view.findViewById(R.id.history_phone)
    var close: ImageView = view.findViewById(R.id.history_close)

    fun setHistory(info: HistoryPhone?) {
        if (info != null) {
            // Only 11-character names are grouped 3-4-4, e.g. "12345678901" becomes "123 4567
            // 8901". Other lengths are shown as saved; null leaves the previous text in place.
            if(info.phoneName.length == 11) {
                val name = info.phoneName.substring(0,3) + " " + info.phoneName.substring(3,7) + " " + info.phoneName.substring(7)
                historyPhone.text = name
            } else {
                historyPhone.text = info.phoneName
            }
        }
    }

}
