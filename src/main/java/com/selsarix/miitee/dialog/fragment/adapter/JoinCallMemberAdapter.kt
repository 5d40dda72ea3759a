/*
 * Fills item_room_member rows from MiteeRoomMember items. Screen entries show their title and a
 * device placeholder, while other members show their nickname or a default name. Glide loads the
 * avatar and falls back to the matching placeholder if the load fails.
 */
package com.selsarix.miitee.dialog.fragment.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.tencent.trtc.screenshare.R

class JoinCallMemberAdapter : BaseQuickAdapter<MiteeRoomMember, BaseViewHolder>(R.layout.item_room_member) {

    override fun convert(holder: BaseViewHolder, item: MiteeRoomMember) {
        val name = holder.getView<TextView>(R.id.room_member_name_id)
        // Only is_screen == true counts as a screen entry. A null or false value is treated as a
        // person.
        name.text = if (item?.is_screen == true) {
            item.title
        } else {
            item?.nickname ?: name.context.getString(R.string.default_nickname)
        }
        val defaultRes = if (item?.is_screen == true) {
            R.drawable.icon_default_device
        } else {
            R.drawable.member_list_avatar_default
        }
        val avatar = holder.getView<ImageView>(R.id.room_member_avatar_id)
        // The error drawable matches the entry type chosen above, so a failed load shows a device
        // icon or a person icon as appropriate.
        Glide.with(context)
            .load(item?.avatar)
            .error(defaultRes)
            .into(avatar)
    }

}
