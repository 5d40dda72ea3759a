/*
 * Holds the row that shows a member count, writing the item's memberNumber as text into the
 * memberNum view when the layout has that view.
 */
package com.selsarix.mitee.container.member

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember

class ItemTvMoreViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val mMemNumTv:TextView? = rootView.findViewById<TextView>(R.id.memberNum)
    fun bind(item: MiteeRoomMember?) {
       mMemNumTv?.text = item?.memberNumber.toString()

    }



}
