/*
 * Shows the media items currently being shared as RecyclerView rows, one per ShowingMediaData.
 * setSharers replaces the whole list and redraws it. onBindViewHolder fills each row and sends
 * taps on two of its views, by position, to the OnSharerActionListener. Two companion helpers are
 * used by both the adapter and the holder: isOwnShare decides whether the current user started the
 * share on this device, and resolveCategory turns the media URI prefix into a title and a
 * FileCategory. Those two results choose the row's label, whether the end button shows, and its
 * avatar.
 */
package com.selsarix.miitee.dialog.adpter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.selsarix.miitee.share.ShareUri
import com.selsarix.miitee.util.AvatarTransformation
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.http.data.room.share.ShowingMediaData
import com.selsarix.mitee.tv.utils.getUniquePseudoId
import com.selsarix.mitee.user.UserManager
import com.tencent.trtc.screenshare.R

class SharerAdapter : RecyclerView.Adapter<SharerAdapter.ShowingViewHolder>() {

    /**
     * Only setSharers changes this list. It copies the given items in, so later changes to the
     * caller's list are not seen here.
     */
    private var sharers: MutableList<ShowingMediaData> = mutableListOf()

    /**
     * When no listener is set, taps on rows are dropped without error.
     */
    private var listener: OnSharerActionListener? = null

    interface OnSharerActionListener {
        fun onItemClick(data: ShowingMediaData)

        /**
         * isSelf is computed by isOwnShare at tap time, so the receiver can tell ending its own
         * share apart from closing someone else's whiteboard.
         */
        fun onEndShare(isSelf: Boolean, data: ShowingMediaData)
    }

    fun setListener(listener: OnSharerActionListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return sharers.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSharers(list: List<ShowingMediaData>?) {
        // Clearing before adding means a null list leaves the adapter empty rather than keeping
        // the old rows.
        sharers.clear()
        list?.let { sharers.addAll(it) }
        // Every row is rebound, which also restarts or stops each row's animation through bind.
        notifyDataSetChanged()
        Log.e("SharerAdapter", "setSharerList size = ${sharers.size}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowingViewHolder {
        Log.d("SharerAdapter", "---onCreateViewHolder")
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sharer_view_item, parent, false)
        return ShowingViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShowingViewHolder, position: Int) {
        Log.d("SharerAdapter", "onBindViewHolder position=$position")
        // Click listeners are reattached on every bind, and each captures the position passed to
        // this call.
        holder.bind(sharers[position], position)
        holder.itemView.findViewById<TextView>(R.id.foregroundShow).setOnClickListener {
            onShareItemClick(position, it)
        }
        holder.itemView.findViewById<TextView>(R.id.endShareContent).setOnClickListener {
            onEndShareClick(position, it)
        }
    }

    private fun onShareItemClick(position: Int, view: View) {
        listener?.onItemClick(sharers[position])
    }

    private fun onEndShareClick(position: Int, view: View) {
        val data = sharers[position]
        listener?.onEndShare(isOwnShare(data), data)
    }

    @SuppressLint("SetTextI18n")
    class ShowingViewHolder(private val view: View) :
        RecyclerView.ViewHolder(view) {

        /**
         * The views are looked up once per holder and reused for every item the holder later
         * shows.
         */
        private val nameView = view.findViewById<TextView>(R.id.sharer_name)
        private val animationView = view.findViewById<LottieAnimationView>(R.id.henView)
        private val foregroundView = view.findViewById<TextView>(R.id.foregroundShow)
        private val endShareView = view.findViewById<TextView>(R.id.endShareContent)
        private val showingGroup = view.findViewById<Group>(R.id.showingGroup)
        private val avatarView = view.findViewById<ImageView>(R.id.user_avatar)
        @SuppressLint("SetTextI18n")
        fun bind(data: ShowingMediaData?, position: Int) {

            // 当前用户在本设备上发起的分享
            val isSelf = isOwnShare(data)
            // A non-null media_uri is required, because it alone decides the category and title.
            val sUri = data?.media_uri!!
            val (title, category) = resolveCategory(view.context, sUri)

            // An empty URI gives a blank name in the own-share label. resolveCategory maps it to
            // the default file title and DOC.
            val sharerName = if (TextUtils.isEmpty(sUri)) {
                ""
            } else {
                title
            }
            var isShowing = data.isShowing
            if (isShowing) {
                foregroundView.visibility = View.GONE
            } else {
                foregroundView.visibility = View.VISIBLE
            }
            // The end button shows for the user's own shares and for any whiteboard. For example,
            // another user's video share gets GONE here.
            endShareView.visibility = if (isSelf || category == FileCategory.WHITE_BOARD) View.VISIBLE else View.GONE
            if (category == FileCategory.WHITE_BOARD) {
                endShareView.text = "关闭白板"
                endShareView.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1affffff"))
            } else {
                endShareView.text = "结束投屏"
                endShareView.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FF4E40"))
            }

            // The foregroundView visibility set above is always overridden in this branch, so this
            // block decides its final state.
            if (isShowing) {
                showingGroup.visibility = View.VISIBLE
                // Posting lets the animation start on the view's message queue. The runnable
                // checks isAnimating, so repeated binds don't restart it.
                animationView.post(animationRunnable)
                foregroundView.visibility = View.INVISIBLE
            } else {
                // A recycled holder may still have a pending start or a running animation from an
                // earlier showing item, so both are cleared here.
                animationView.removeCallbacks(animationRunnable)
                if (animationView.isAnimating) {
                    animationView.cancelAnimation()
                }
                showingGroup.visibility = View.INVISIBLE
                foregroundView.visibility = View.VISIBLE
            }

            // Whiteboard rows use a fixed label and drawable and never load the sharer's avatar.
            if (category == FileCategory.WHITE_BOARD) {
                nameView.text = "\u4e91\u767d\u677f"
                avatarView.setImageResource(R.drawable.share_sharer_cloud_board)
            } else {
                if (isSelf) {
                    nameView.text = view.context.getString(R.string.shareing, " $sharerName")
                } else {
                    // A null nickname becomes an empty string, so the label then begins with a
                    // space.
                    nameView.text = "${data.sharer?.nickname ?: ""} ${view.context.getString(R.string.weight)}$title"
                }


                view.context?.apply {
                    Glide.with(this).load(data.sharer?.avatar ?: "").transform(AvatarTransformation()).dontAnimate().into(avatarView)
                }

            }
        }

        /**
         * Keeping one runnable instance per holder lets removeCallbacks cancel exactly the post
         * made in bind.
         */
        private val animationRunnable = Runnable {
            ensureAnimationPlaying(this)
        }

        private fun ensureAnimationPlaying(holder: ShowingViewHolder) {
            if (!holder.animationView.isAnimating) {
                holder.animationView.playAnimation()
            }
        }
    }

    companion object {
        /**
         * Both the user id and the device id must match. TextUtils.equals counts two nulls as
         * equal, so a missing sharer uid also matches a missing logged-in uid.
         */
        fun isOwnShare(data: ShowingMediaData?): Boolean =
            TextUtils.equals(data?.sharer?.uid, UserManager.getImUserInfo()?.uid) &&
                TextUtils.equals(data?.sharer?.did, getUniquePseudoId())

        fun resolveCategory(
            context: Context,
            uri: String
        ): Pair<String, FileCategory> {
            // Any URI that matches no prefix below keeps this file title and DOC.
            var title = context.getString(R.string.string_file)
            var category: FileCategory = FileCategory.DOC
            val shareUri = ShareUri(uri)
            // This dlna test must come before the plain video branch. For example, a "video…" URI
            // with source "dlna" gives DLNA_DMR, while any other source falls through to VIDEO.
            if (uri.startsWith("video") && TextUtils.equals("dlna", shareUri.source)) { // dlna投屏
                title = context.getString(R.string.file_category_dlna_dmr)
                category = FileCategory.DLNA_DMR
            } else if (uri.startsWith("image")) {
                title = context.getString(R.string.string_image)
                category = FileCategory.IMAGE
            } else if (uri.startsWith("document")) {
                title = context.getString(R.string.string_file)
                category = FileCategory.DOC
            } else if (uri.startsWith("rtcv")) {
                var platform = shareUri.getParameter("platform")
                Log.d("SharerAdapter", "platform = $platform")
                // Only platform values "4", "5" and "6" select WEB_SHARE_SCREEN. Any other value,
                // including a missing parameter, gives SHARE_SCREEN_SELF.
                if (platform == "4" || platform == "5" || platform == "6") {
                    title = context.getString(R.string.pc_share_screen)
                    category = FileCategory.WEB_SHARE_SCREEN
                } else {
                    title = context.getString(R.string.mobile_share_screen)
                    category = FileCategory.SHARE_SCREEN_SELF
                }
            } else if (uri.startsWith("whiteboard")) {
                title = context.getString(R.string.string_white_board)
                category = FileCategory.WHITE_BOARD
            } else if (uri.startsWith("video")) {
                title = context.getString(R.string.string_video)
                category = FileCategory.VIDEO
            }
            return title to category
        }
    }

}
