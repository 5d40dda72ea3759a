/*
 * Puts a member's memberNumber into a row's text view, hiding that view when the member is null.
 */
package com.selsarix.mitee.member.view

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.tencent.trtc.screenshare.R

class MemberMoreItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val rootView = view

    private var memberNumberView: TextView = rootView.findViewById(R.id.member_number)

    fun bindMember(member: MiteeRoomMember?) {
        if (member == null) {
            memberNumberView.visibility = View.GONE
        } else {
            memberNumberView.visibility = View.VISIBLE
        }
        // For a null member, toString on the null number gives the text "null", but the view is
        // already GONE.
        memberNumberView.text = member?.memberNumber.toString()
    }
}
