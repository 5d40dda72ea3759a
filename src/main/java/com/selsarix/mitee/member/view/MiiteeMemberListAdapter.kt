/*
 * Shows room members as rows. onCreateViewHolder inflates either the phone/pad layout or the TV
 * layout, and onBindViewHolder fills an InviteItemViewHolder. A click hands the caller the
 * position, its member and the clicked view.
 */
package com.selsarix.mitee.member.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import java.util.LinkedList

class MiiteeMemberListAdapter : RecyclerView.Adapter<InviteItemViewHolder>() {

    private var members: MutableList<MiteeRoomMember> = LinkedList()

    /**
     * 成员条目点击监听。参数依次为： position、member 对象、被点击的 View。
     */
    var itemClickListener: (position: Int, member: MiteeRoomMember, view: View) -> Unit = { _, _, _ -> }

    private fun dispatchItemClick(position: Int, view: View) {
        itemClickListener(position, members[position], view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteItemViewHolder {
        val view = if (AppConfig2.AppConfigHolder.isPhone() || AppConfig2.AppConfigHolder.isPad()) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_member, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_member_tv, parent, false)
        }
        return InviteItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: InviteItemViewHolder, position: Int) {
        // On phone or pad, a holder whose view type is 1 shows the select-button selector instead
        // of member data.
        if (holder.getItemViewType() == 1 && (AppConfig2.AppConfigHolder.isPhone() || AppConfig2.AppConfigHolder.isPad())) {
            holder.inviteAvatar.setImageResource(R.drawable.selector_contact_select_btn)
        } else {
            holder.setMemberInfo(members[position])
        }
        // The listener is set again on every bind and keeps that bind's position.
        // dispatchItemClick reads the member at that position when the row is clicked.
        holder.itemView.setOnClickListener { view -> dispatchItemClick(position, view) }
    }

    override fun getItemCount(): Int = members.size
}
