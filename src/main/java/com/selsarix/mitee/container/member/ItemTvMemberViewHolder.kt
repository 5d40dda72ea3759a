/*
 * Binds one room member into a TV member row: name, circular avatar, anchor badge and a call-state
 * indicator with matching colours. bind picks texts and a placeholder depending on whether the
 * member is a screen, starts or clears the avatar load, then calls bindState. When a Glide load
 * finishes or fails, the listener sets the image itself and calls bindState again. bindState on
 * its own updates only the badge, volume icon, avatar ring and name colour, so state can be
 * refreshed without reloading the avatar.
 */
package com.selsarix.mitee.container.member

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember

class ItemTvMemberViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    private val avatarView = rootView.findViewById<ImageView>(R.id.inviteAvatar)
    private val anchorStateView = rootView.findViewById<View>(R.id.anchorState)
    private val volumeStateView = rootView.findViewById<View>(R.id.volumeState)
    private val nameView = rootView.findViewById<TextView>(R.id.member_name)


    fun getAvatarView(): ImageView {
        return avatarView
    }

    fun getRootView(): View {
        return rootView
    }

    /**
     * A null item is shown as an unknown user with the default avatar and no badge.
     */
    fun bind(item: MiteeRoomMember?) {
        @DrawableRes var placeHolderResId = R.drawable.member_list_avatar_default
        // Screen members fall back to the unknown-screen text with a device icon as placeholder;
        // other members use the unknown-user text and the default member avatar.
        if (item?.is_screen == true) {
            nameView.text =
                item.nickname ?: rootView.context.getString(R.string.tv_unkown_screen)
            // 默认的设备 头像
            placeHolderResId = R.drawable.icon_default_device
        } else {
            nameView.text =
                item?.nickname ?: rootView.context.getString(R.string.tv_unkown_user)
        }
        // isNullOrEmpty is also true when the item is null, so a null item takes the else branch.
        if (!item?.avatar.isNullOrEmpty()) {
            val url = item?.avatar
            if (url != null) {
                Glide.with(rootView.context).load(url)
                    .placeholder(placeHolderResId)
                    .error(placeHolderResId).circleCrop()
                    .listener(object : RequestListener<Drawable> {
                        // Returning true tells Glide the result has been handled, so the drawable
                        // is set here by hand instead of by the target.
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            if (resource == null) {
                                avatarView.setImageResource(placeHolderResId)
                            } else {
                                avatarView.setImageDrawable(resource)
                            }
                            bindState(item)
                            return true
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            avatarView.setImageResource(placeHolderResId)
                            bindState(item)
                            return true
                        }

                    }
                    ).into(avatarView)
            }
        } else {
            // Clearing cancels any load still pending for this reused view, so a previous member's
            // avatar cannot arrive after the placeholder is set.
            Glide.with(rootView.context).clear(avatarView)
            avatarView.setImageResource(placeHolderResId)
        }
        bindState(item)
    }

    /**
     * Role 1 shows the anchor badge. Call status 0 hides the volume icon and dims the name; status
     * 2 shows the mute icon and dims the name; any other value, or a null item, shows the speaking
     * icon, a teal avatar ring and a teal name.
     */
    fun bindState(item: MiteeRoomMember?) {
        if (item != null && item.role == 1) {
            anchorStateView.visibility = View.VISIBLE
        } else {
            anchorStateView.visibility = View.GONE
        }
        // The neutral ring is set first and replaced only in the speaking case, so a reused view
        // does not keep a teal ring.
        avatarView.setBackgroundResource(R.drawable.bg_dffffff_round_30)
        if (item?.call_status == 0) {
            volumeStateView.visibility = View.GONE
            nameView.setTextColor(ContextCompat.getColor(rootView.context, R.color.color_white_70))
        } else {
            volumeStateView.visibility = View.VISIBLE
            if (item?.call_status == 2) {
                volumeStateView.setBackgroundResource(R.drawable.tv_volume_image_mute)
                nameView.setTextColor(ContextCompat.getColor(rootView.context, R.color.color_white_70))
            } else {
                volumeStateView.setBackgroundResource(R.drawable.tv_volume_image)
                avatarView.setBackgroundResource(R.drawable.bg_00bfb3_round_30)
                nameView.setTextColor(Color.parseColor("#00BFB3"))
            }
        }
    }
}
