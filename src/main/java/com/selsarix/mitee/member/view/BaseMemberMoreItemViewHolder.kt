/*
 * Shows a member's memberNumber in a single text view of a row, and hides that view when no member
 * is given.
 */
package com.selsarix.mitee.member.view

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember

class BaseMemberMoreItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val rootView = view

    private var memberNumberView: TextView  = rootView.findViewById(R.id.member_number)

    fun bindMember(member: MiteeRoomMember?) {
        if (member == null) {
            memberNumberView.visibility = View.GONE
        } else {
            memberNumberView.visibility = View.VISIBLE
        }
        // With a null member this sets the text "null", which stays unseen because the view was
        // just made GONE.
        memberNumberView.text = member?.memberNumber.toString()
    }
}
