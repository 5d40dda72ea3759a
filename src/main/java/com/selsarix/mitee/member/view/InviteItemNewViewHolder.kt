/*
 * Fills one invite-list row from a room member: an avatar loaded with Glide and an anchor-state
 * view that is visible only when role equals 1. bindMember chooses a fallback icon from is_screen.
 * It either shows that icon directly (null member or empty avatar) or hands the avatar to a Glide
 * request whose listener puts the outcome on the view. Both paths update the anchor view through
 * the companion's refreshAnchorState; for the Glide path that update waits until the load succeeds
 * or fails.
 */
package com.selsarix.mitee.member.view

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.miitee.util.AvatarTransformation
import com.tencent.trtc.screenshare.R

class InviteItemNewViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val rootView = view

    private val avatarView: ImageView = view.findViewById(R.id.inviteAvatar)

    private var anchorStateView: View = view.findViewById(R.id.anchorState)

    fun getRootView(): View {
        return rootView
    }

    private fun updateAnchorState(d: MiteeRoomMember?) {
        // The marker is visible only for a non-null member with role 1; every other case sets
        // GONE.
        if ((d == null) || (d.role != 1)) {
            anchorStateView.visibility = View.GONE
        } else {
            anchorStateView.visibility = View.VISIBLE
        }
    }

    fun getAvatarView(): ImageView {
        return avatarView
    }

    fun bindMember(d: MiteeRoomMember?) {
        // is_screen true selects the device icon; false or a null member selects the member icon.
        // The chosen id serves every fallback below.
        val defaultAvatar = if (d?.is_screen == true) {
            R.drawable.icon_default_device
        } else {
            R.drawable.icon_member_default
        }
        if (d == null || TextUtils.isEmpty(d.avatar)) {
            // Cancels a pending load left on this reused view, which could otherwise replace the
            // default icon once it completes.
            Glide.with(getRootView().context).clear(avatarView)
            avatarView.setImageResource(defaultAvatar)
            refreshAnchorState(this, d)
        } else {
            d.avatar?.let {
                // Reached only with a non-empty avatar; the image goes through
                // AvatarTransformation with no circle crop.
                Glide.with(getRootView().context).load(it).placeholder(defaultAvatar).error(defaultAvatar).transform(AvatarTransformation(1, -1)).listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // The true return below consumes the failure, so Glide's error drawable is
                        // not applied and the fallback is set here by hand.
                        avatarView.setImageResource(defaultAvatar)
                        refreshAnchorState(this@InviteItemNewViewHolder, d)
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // A true return keeps Glide from touching the target, so the drawable, or
                        // the fallback when it is null, is shown only by this code.
                        if (resource == null) {
                            avatarView.setImageResource(defaultAvatar)
                        } else {
                            avatarView.setImageDrawable(resource)
                        }
                        refreshAnchorState(this@InviteItemNewViewHolder, d)
                        return true
                    }
                }).into(avatarView)
            }
        }
    }

    companion object {
        /**
         * Static hook so the anonymous listener can update the holder's private anchor state.
         */
        fun refreshAnchorState(holder: InviteItemNewViewHolder, d: MiteeRoomMember?) {

            holder.updateAnchorState(d)
        }
    }

}
