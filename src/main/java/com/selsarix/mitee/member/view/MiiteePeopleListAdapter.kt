/*
 * Shows members as header and content rows. getItemViewType maps memberType 1 to the header style
 * and every other value to content. onCreateViewHolder inflates the matching base layout and
 * holder, and onBindViewHolder binds the member whichever holder it got. Clicks report position,
 * member and view to itemClickListener.
 */
package com.selsarix.mitee.member.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import java.util.LinkedList

class MiiteePeopleListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var members: MutableList<MiteeRoomMember> = LinkedList()

    /**
     * 成员条目点击监听。参数依次为： position、member 对象、被点击的 View。
     */
    var itemClickListener: (position: Int, member: MiteeRoomMember, view: View) -> Unit = { _, _, _ -> }

    private fun dispatchItemClick(position: Int, view: View) {
        itemClickListener(position, members[position], view)
    }

    /**
     * The enum ordinal is the RecyclerView view type: header is 0, content is 1.
     */
    private enum class Style {
        STYLE_MEMBER_HEADER,  // 成员列表头
        STYLE_MEMBER_CONTENT,  // 成员列表
    }

    /**
     * For example, memberType 1 gives view type 0 and memberType 2 gives 1.
     */
    override fun getItemViewType(position: Int): Int = members[position].run {
        if (memberType == 1) {
            Style.STYLE_MEMBER_HEADER.ordinal
        } else {
            Style.STYLE_MEMBER_CONTENT.ordinal
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the header ordinal gets a content row.
        return if (Style.STYLE_MEMBER_HEADER.ordinal == viewType) {
            val headerView = LayoutInflater.from(parent.context).inflate(R.layout.base_item_member_more, parent,false)
            BaseMemberMoreItemViewHolder(headerView)
        } else {
            val contentView = LayoutInflater.from(parent.context).inflate(R.layout.base_item_new_member, parent,false)
            BaseInviteItemNewViewHolder(contentView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = members[position]

        if (holder is BaseInviteItemNewViewHolder) {
            (holder as BaseInviteItemNewViewHolder).bindMember(item)
        } else if (holder is BaseMemberMoreItemViewHolder) {
            (holder as BaseMemberMoreItemViewHolder).bindMember(item)
        }

        // The listener is set again on every bind, and the lambda keeps the position from that
        // bind.
        holder.itemView.setOnClickListener { view -> dispatchItemClick(position, view) }

    }
    override fun getItemCount(): Int {
        return members.size
    }
}
