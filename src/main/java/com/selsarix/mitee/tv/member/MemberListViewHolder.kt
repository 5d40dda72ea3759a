/*
 * Holds the avatar and name views of one member row, looked up once when the holder is built, and
 * fills them in bind. The nickname falls back to "未知用户" when empty. A non-empty faceUrl is loaded
 * through Glide at Dimens.drawable(40) square and transformed with CircleTransform(1, white). The
 * name colour depends on the member's role.
 */
package com.selsarix.mitee.tv.member

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.selsarix.mitee.common.R
import com.selsarix.mitee.tv.Dimens
import com.selsarix.miitee.util.CircleTransform as CircleCropTransformation
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo

class MemberListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var avatar: ImageView = view.findViewById(R.id.avatar)
    private var nameView: TextView = view.findViewById(R.id.userName)

    fun getAvatar(): ImageView {
        return avatar
    }

    fun getNameView(): TextView {
        return nameView
    }

    fun bind(info: V2TIMGroupMemberFullInfo?) {
        // A null member leaves the row's views as they were.
        if (info != null) {
            getNameView().text = if (TextUtils.isEmpty(info.nickName)) "未知用户" else info.nickName
            if (!TextUtils.isEmpty(info.faceUrl)) {
                Glide.with(itemView.context)
                        .load(info.faceUrl)
                        .override(Dimens.drawable(40), Dimens.drawable(40))
                        .transform(CircleCropTransformation(1, Color.WHITE))
                        .into(getAvatar())
            }
            // roles 300 and 400 are group admin and group owner
            if (info.role == 300 || info.role == 400) {
                getNameView().setTextColor(getNameView().context.resources.getColor(R.color.member_owner))
            } else {
                // Holders are recycled, so non-admin rows must set white explicitly. Otherwise a
                // row reused from an owner or admin would keep the member_owner colour.
                getNameView().setTextColor(Color.WHITE)
            }
        }
    }
}
