/*
 * Fills a list section header with a count label chosen by the member's memberType.
 */
package com.selsarix.mitee.member.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember

class MemberShowHeadItemViewHolder (view: View) : RecyclerView.ViewHolder(view) {
    val headNameView = view.findViewById<TextView>(R.id.head_name)
    val rootView = view

    /**
     * Type 1 uses the TV-screen label and type 2 the normal-screen label, each formatted with
     * memberNumber. A null member or any other type leaves the text unchanged.
     */
    fun bindMember(member: MiteeRoomMember?) {
        if (member != null) {
            when(member.memberType) {
                (1) -> {
                    headNameView.text =  String.format(
                        rootView.context.getString(R.string.miitee_tv_screen_number),
                        member.memberNumber)
                }
                (2) -> {
                    headNameView.text =  String.format(
                        rootView.context.getString(R.string.miitee_normal_screen_number),
                        member.memberNumber)
                }

            }
        }
    }
}
