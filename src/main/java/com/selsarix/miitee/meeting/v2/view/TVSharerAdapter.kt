/*
 * Shows the shares currently in a meeting as rows in a RecyclerView. setSharerList replaces the
 * data and redraws every row, and onBindViewHolder fills each row through ShowingViewHolder.bind
 * and sends row clicks to the listener. The adapter keeps each bound holder in boundHolders until
 * it is recycled, so cancelAnimations and pauseAnimations can reach the Lottie view of the rows it
 * holds. bind decides from the sharer's identity and the resolved file category which label,
 * button, avatar and animation a row shows.
 */
package com.selsarix.miitee.meeting.v2.view

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.adpter.SharerAdapter
import com.selsarix.miitee.share.ShareUri
import com.selsarix.miitee.util.ActivityUtils
import com.selsarix.miitee.util.AvatarTransformation
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.http.data.room.share.ShowingMediaData
import com.selsarix.mitee.tv.utils.getUniquePseudoId
import com.selsarix.mitee.tv.utils.UI
import com.selsarix.mitee.user.UserManager

class TVSharerAdapter : RecyclerView.Adapter<TVSharerAdapter.ShowingViewHolder>() {

    /**
     * The adapter owns this list. setSharerList replaces it as a whole, and bind and the click
     * handlers read it by position.
     */
    private val sharerList: MutableList<ShowingMediaData> = ArrayList()

    /**
     * Holds the holders bound and not yet recycled, so the animation controls below can reach
     * their views.
     */
    private val boundHolders = ArrayList<ShowingViewHolder>()

    /**
     * Stays null until setListener is called, and until then clicks do nothing.
     */
    private var listener: SharerAdapter.OnSharerActionListener? = null

    override fun getItemCount(): Int {
        return sharerList.size
    }

    fun setListener(listener: SharerAdapter.OnSharerActionListener?) {
        this.listener = listener
    }

    /**
     * The list is cleared before the copy, so null leaves the adapter empty. notifyDataSetChanged
     * then rebinds every visible row.
     */
    fun setSharerList(sharerList: List<ShowingMediaData>?) {
        this.sharerList.clear()
        sharerList?.let { this.sharerList.addAll(it) }
        this.notifyDataSetChanged()
        Log.e("wes", "setSharerList size = ${this.sharerList.size}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowingViewHolder {
        Log.d("wes", "---onCreateViewHolder")

        // Density is adjusted on the application context before the layout is inflated from that
        // same context.
        ActivityUtils.adaptDensity(parent.context.applicationContext, AppConfig.designWidth)
        if (AppConfig.AppInfo.isDebug()) {
            Log.e("AACC", "---onCreateViewHolder,density = ${parent.context.applicationContext.resources.displayMetrics},ctx = ${parent.context.applicationContext},res = ${parent.context.applicationContext.resources}")
        }
        val view = LayoutInflater.from(parent.context.applicationContext)
                .inflate(R.layout.tv_sharer_view_item, parent, false)
        return ShowingViewHolder(view)
    }

    /**
     * Records the holder for the animation controls, fills it, then attaches click handlers that
     * look up the item at this position when clicked.
     */
    override fun onBindViewHolder(holder: ShowingViewHolder, position: Int) {
        Log.d("wes", "onBindViewHolder position=${position}")
        boundHolders.add(holder)
        ActivityUtils.adaptDensity(holder.itemView.context.applicationContext, AppConfig.designWidth)
        holder.bind(sharerList[position], position)
        holder.itemView.findViewById<TextView>(R.id.foregroundShow).setOnClickListener {
            listener?.onItemClick(sharerList[position])
        }
        holder.itemView.findViewById<TextView>(R.id.endShareContent).setOnClickListener {
            // The first argument is true only for the first row.
            listener?.onEndShare((position == 0), sharerList[position])
        }
    }

    /**
     * After this removal, cancelAnimations and pauseAnimations no longer touch the recycled
     * holder.
     */
    override fun onViewRecycled(holder: ShowingViewHolder) {
        super.onViewRecycled(holder)
        if (boundHolders.contains(holder)) {
            boundHolders.remove(holder)
        }
    }

    fun cancelAnimations() {
        boundHolders.forEach {
            it.getAnimationView().cancelAnimation()
        }
    }

    fun pauseAnimations() {
        boundHolders.forEach {
            // Only animations on visible views are paused. Hidden ones are left as they are.
            if (View.VISIBLE == it.getAnimationView().visibility) it.getAnimationView().pauseAnimation()
        }
    }

    class ShowingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var sharerName: TextView = itemView.findViewById(R.id.sharer_name)
        private var animationView: LottieAnimationView = itemView.findViewById(R.id.henView)
        private val foregroundView: TextView = itemView.findViewById(R.id.foregroundShow)
        private val endShareButton: TextView = itemView.findViewById(R.id.endShareContent)//关闭投屏

        private val showingGroup: Group = itemView.findViewById(R.id.showingGroup)
        private val avatarView: ImageView = itemView.findViewById(R.id.user_avatar)//头像

        fun getAnimationView(): LottieAnimationView {
            return animationView
        }

        /**
         * Runs later from the view's message queue. The isAnimating check keeps a second post from
         * restarting an animation that is already playing.
         */
        private val playAnimationTask = Runnable {
            if (!animationView.isAnimating) {
                animationView.playAnimation()
            }
        }

        fun bind(data: ShowingMediaData?, position: Int) {
            val sharerId = data?.sharer?.uid
            val userInfo = UserManager.getImUserInfo()
            // Both the user id and the device id must match, so the same user sharing from another
            // device is not treated as self.
            val isSelf = TextUtils.equals(sharerId, userInfo?.uid) && TextUtils.equals(data?.sharer?.did, getUniquePseudoId())


            val path = data?.media_uri
            val shareUri = ShareUri(path)

            shareUri.getQueryParameter("platform")
            // The pair's first value is a text label appended to the row text, and its second is
            // the FileCategory that picks the whiteboard or normal layout.
            val resolveCategory = SharerAdapter.resolveCategory(itemView.context, path!!)

            // Gives the sharing description followed by the category label, used in the text for
            // the user's own share.
            val fileType = if (path.isNullOrEmpty()) "" else itemView.context.getString(R.string.meeting_sharing_file_describe) + resolveCategory.first
            val isCurrentShow = data!!.isShowing

            // This visibility is set again in the showing branch below, which uses INVISIBLE
            // instead of GONE.
            foregroundView.visibility = when (isCurrentShow) {
                true -> View.GONE
                false -> View.VISIBLE
            }

            //自己的分享或云白板时显示结束按钮
            endShareButton.visibility =
                    if (isSelf || resolveCategory.second == FileCategory.WHITE_BOARD) View.VISIBLE else View.GONE
            //非云白板显示结束投屏。云白板显示关闭白板
            if (resolveCategory.second == FileCategory.WHITE_BOARD) {
                endShareButton.text = "关闭白板"
                endShareButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#1affffff")));
            } else {
                endShareButton.text = "结束投屏"
                endShareButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF4E40")));
            }

            // A reused holder may still have a pending post or a running animation from its last
            // item. The else branch removes the post and cancels the animation, so only rows that
            // are showing animate.
            if (isCurrentShow) {
                this.showingGroup.visibility = View.VISIBLE
                animationView.post(playAnimationTask)
                foregroundView.visibility = View.INVISIBLE
            } else {
                animationView.removeCallbacks(playAnimationTask)
                if (animationView.isAnimating) animationView.cancelAnimation()
                this.showingGroup.visibility = View.INVISIBLE
                foregroundView.visibility = View.VISIBLE
            }

            //云白板不加载头像
            if (resolveCategory.second == FileCategory.WHITE_BOARD) {
                // Whiteboard rows use a fixed name and a local icon, and no avatar is loaded.
                sharerName.text = "云白板"
                avatarView.setImageResource(R.drawable.icon_small)// 云白板展示
            } else {
                //姓名
                if (isSelf) {
                    // The leading space separates the category text from the words of the format
                    // string.
                    val str = " " + fileType

                    val sb = StringBuilder()
                    sb.append(itemView.context.getString(R.string.meeting_sharing_content_myself, str))
                    sharerName.text = sb.toString()

                } else {
                    // A missing nickname becomes an empty string, so the row starts with a space
                    // and then the description.
                    sharerName.text = "${data?.sharer?.nickname ?: ""} ${itemView.context.getString(R.string.meeting_sharing_file_describe)}${resolveCategory.first}"
                }

                itemView.context?.let {

                    // A null avatar is passed to Glide as an empty string.
                    Glide.with(it).load(data!!.sharer?.avatar ?: "").transform(AvatarTransformation()).dontAnimate().into(avatarView)
                }
            }
            // Every bind sets the row to full width and a fixed height of 53 dp, which overrides
            // the layout params from inflation.
            itemView.setLayoutParams(ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UI.dpToPx(53)))

        }

    }
}
