/*
 * Binds one member row with a close control. The shown name comes from the nickname inside the
 * member's meta_info JSON, with the member's own nickname as the fallback when that JSON cannot be
 * read, and a close click goes to the adapter's listener with the bound member.
 */
package com.selsarix.miitee.member.view

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.fragment.adapter.MiteeDeviceAdapter
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.user.ImUserInfo

class MiiteeRoomItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var view: View = itemView

    private val memberNameTv: TextView = view.findViewById(R.id.member_name)
    private val closeDevice: View = view.findViewById(R.id.close_device)
    private val memberAvatarIv: ImageView = view.findViewById(R.id.member_avatar)

    fun onBind(data: MiteeRoomMember?, listener: MiteeDeviceAdapter.OnItemClickListener?, position: Int) {
        closeDevice.visibility = View.VISIBLE
        // With null data the name and avatar keep what an earlier bind set, and only visibility
        // and the click listener are updated.
        data?.let {
            val name = if (TextUtils.isEmpty(it.nickname)) {
                view.context.getString(R.string.miitee_unknow_user)
            } else {
                it.nickname
            }

            memberAvatarIv.setImageResource(R.drawable.icon_member_pc_avatar)
            // Any exception while parsing or reading the parsed user lands in the catch, so name
            // is used only there; a parsed user with an empty nickname shows the unknown-user text
            // instead.
            try {
                val user = JSON.parseObject(it.meta_info, ImUserInfo::class.java)
                memberNameTv.text = if (TextUtils.isEmpty(user.nickname)) { closeDevice.context.getString(R.string.miitee_unknow_user) } else user.nickname
            } catch (e: Exception) {
                e.printStackTrace()
                memberNameTv.text = name
            }
        }
        closeDevice.setOnClickListener { v: View ->
            listener?.onItemClick(v, data)
        }
    }
}
