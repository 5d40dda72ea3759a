/*
 * Binds one MiteeRoomMember into an invite row: Glide loads the avatar through CircleTransform
 * into inviteAvatar, and the nickname goes into inviteName.
 */
package com.selsarix.mitee.member.view

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.selsarix.miitee.util.CircleTransform
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember

class InviteItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    var inviteAvatar: ImageView = view.findViewById(R.id.inviteAvatar)
    var inviteName: TextView = view.findViewById(R.id.inviteName)

    fun setMemberInfo(info: MiteeRoomMember?) {
        if (info != null) {
            // With a null avatar no load starts, so the image view keeps whatever it last showed.
            if (info.avatar != null) {
                Glide.with(view.context).load(info.avatar).transform(CircleTransform(2,-1)).into(inviteAvatar)
            }
            // TextUtils.isEmpty covers both null and empty nicknames, which fall back to the
            // unknown-user string.
            val name = if (TextUtils.isEmpty(info.nickname)) view.context.getString(R.string.miitee_unknow_user) else info.nickname
            inviteName.text = name
        }
    }

}
