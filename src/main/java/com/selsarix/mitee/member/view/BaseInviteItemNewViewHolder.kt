/*
 * Binds one room member into an invite-list row: an avatar image loaded with Glide and an
 * anchor-state marker that is shown only for role 1. bindMember picks a fallback drawable from
 * is_screen. With no member or an empty avatar, it shows that fallback at once; otherwise it
 * starts a Glide request whose listener places the result itself. The marker is set through the
 * companion's refreshAnchorState, which only forwards to the private updateAnchorState; on the
 * Glide path this happens when the request finishes, not during bindMember.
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
import com.selsarix.mitee.R
import com.selsarix.mitee.container.member.AvatarTransformation
import com.selsarix.mitee.http.data.room.MiteeRoomMember

class BaseInviteItemNewViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val rootView = view

    private val avatarView: ImageView = view.findViewById(R.id.inviteAvatar)

    private var anchorStateView: View = view.findViewById(R.id.anchorState)

    fun getRootView(): View {
        return rootView
    }

    private fun updateAnchorState(d: MiteeRoomMember?) {
        // A null member and any role other than 1 both hide the marker, so a row bound to null
        // never keeps an earlier member's marker.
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
        // Screen entries fall back to the device icon, and everything else, including null, to the
        // member icon; the same id is used as placeholder, error image and manual fallback.
        val defaultAvatar = if (d?.is_screen == true) {
            R.drawable.icon_default_device
        } else {
            R.drawable.icon_member_default
        }
        if (d == null || TextUtils.isEmpty(d.avatar)) {
            // Clearing cancels any request still running for this reused view, so an earlier
            // member's avatar cannot land on top of the fallback set next.
            Glide.with(getRootView().context).clear(avatarView)
            avatarView.setImageResource(defaultAvatar)
            updateAnchorState(d)
        } else {
            d.avatar?.let {
                // The avatar is non-empty here, so this let always runs; AvatarTransformation and
                // then circleCrop are applied to the decoded image.
                Glide.with(getRootView().context).load(it).placeholder(defaultAvatar).error(defaultAvatar).transform(AvatarTransformation(1, -1)).circleCrop().listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Returning true below marks the failure as handled, so Glide does not
                        // apply the error drawable and this line sets the fallback instead.
                        avatarView.setImageResource(defaultAvatar)
                        refreshAnchorState(this@BaseInviteItemNewViewHolder, d)
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Returning true stops Glide from setting the drawable on the target, so
                        // this branch is the only place the loaded image reaches the view.
                        if (resource == null) {
                            avatarView.setImageResource(defaultAvatar)
                        } else {
                            avatarView.setImageDrawable(resource)
                        }
                        refreshAnchorState(this@BaseInviteItemNewViewHolder, d)
                        return true
                    }
                }).into(avatarView)
            }
        }
    }

    companion object {
        /**
         * Lets the listener callbacks reach the private updateAnchorState of the given holder.
         */
        fun refreshAnchorState(holder: BaseInviteItemNewViewHolder, d: MiteeRoomMember?) {
            holder.updateAnchorState(d)
        }
    }

}
