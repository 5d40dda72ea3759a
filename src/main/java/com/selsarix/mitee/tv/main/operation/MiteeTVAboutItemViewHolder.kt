/*
 * Shows a title and a Glide-loaded poster for one About item, and uses a focus border drawable as
 * the item background. The border's animation follows the item's focus. The init block makes the
 * view focusable and wires the focus and click listeners. bind sets the title, syncs the border
 * with the current focus and starts the poster load; startAnim repeats the load and stopAnim
 * clears the Glide request from iconView. The loading view is shown at the start of each load and
 * hidden only when Glide reports the image ready.
 */
package com.selsarix.mitee.tv.main.operation

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsarix.mitee.component.CCFocusDrawable
import com.selsarix.mitee.http.data.screen.MiteeTVOperationBean
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.utils.UI

class MiteeTVAboutItemViewHolder(itemView: View, rounded: Boolean) : RecyclerView.ViewHolder(itemView) {

    private val titleView: TextView? = itemView.findViewById(R.id.title_view)
    private val iconView: ImageView? = itemView.findViewById(R.id.icon_view)
    private val loadingView: View? = itemView.findViewById(R.id.loading_view)
    private val titleLayout: View? = itemView.findViewById(R.id.title_layout)

    private var bean: MiteeTVOperationBean? = null
    private val tag: String = "MiteeTVAbout"

    /**
     * Shows the loading and icon views first, then returns without a request if iconView is
     * absent, poster is null, or the host Activity is finishing or destroyed, so no request is
     * started for an Activity that is going away.
     */
    private fun loadPoster() {
        loadingView?.visibility = View.VISIBLE
        iconView?.visibility = View.VISIBLE
        if (iconView != null) {
            bean?.poster?.let {
                if (itemView.context is Activity) {
                    val a: Activity = itemView.context as Activity
                    if (a.isFinishing || a.isDestroyed) return
                }
                Log.d(tag, "start load poster: $it")
                val r = Glide.with(itemView.context).load(it)
                // SIZE_ORIGINAL decodes the image at its own pixel size rather than at the size of
                // iconView.
                r.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                // Both callbacks return false, so Glide still delivers the result or error to the
                // target itself. On failure the loading view is left visible.
                r.listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.d(tag, "operation item onLoadFailed")
                        itemView.post {
                            loadingView?.visibility = View.VISIBLE
                        }
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.d(tag, "operation item onResourceReady: $resource")
                        loadingView?.visibility = View.GONE
                        return false
                    }
                })
                // into(iconView) replaces any earlier request on the same view, so rebinding a
                // recycled holder drops the previous poster load.
                r.into(iconView)
            }
        }
    }

    /**
     * This holder keeps no ready flag, so each call starts a fresh poster request even if the
     * image is already shown.
     */
    fun startAnim() {
        Log.d(tag, "++++ startAnim posterView = $iconView")
        if (iconView != null) {
            loadPoster()
        }
    }

    /**
     * Property initializers and init blocks run in textual order, so this must stay above the init
     * block that configures it, or init would see it uninitialized.
     */
    private val focusBorder: CCFocusDrawable = CCFocusDrawable(itemView.context)

    init {
        // Renders the item, including its animated border, through an offscreen hardware layer.
        itemView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        itemView.isFocusable = true
        itemView.isFocusableInTouchMode = true

        // The stroke is 1.27 dp converted to pixels. The border starts with zero radius, alpha 0
        // and border display off; what appears on focus is left to CCFocusDrawable through
        // setFocused and start.
        val t = 1.27f
        focusBorder.setRadius(0.0f)
        focusBorder.setStrokeWidth(UI.dpToPx(t))
        focusBorder.setAlpha(0.0f)
        focusBorder.setShowBorder(false)
        focusBorder.setColor(Color.WHITE)

        itemView.background = focusBorder
        itemView.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                focusBorder.setFocused(hasFocus)
                if (hasFocus) {
                    focusBorder.start()
                } else {
                    focusBorder.stop()
                }
            }
        })
        // Because the view is focusable in touch mode, a tap moves focus here, which fires the
        // focus listener above and starts the border.
        itemView.setOnClickListener {
            requestFocusView(it)
        }
    }

    fun onDetached() {
        Log.d(tag, "-------  onViewDetachedFromWindow")

    }

    private fun requestFocusView(it: View) {
        it.requestFocus()
    }

    /**
     * TextUtils.isEmpty treats a null title as empty, so the whole title layout is hidden. The
     * border is synced by hand because a recycled view may already hold focus, and the focus
     * listener fires only when focus changes.
     */
    fun bind(data: MiteeTVOperationBean) {
        titleLayout?.visibility = if (TextUtils.isEmpty(data.title)) View.GONE else View.VISIBLE
        titleView?.text = data.title
        bean = data

        focusBorder.setFocused(itemView.hasFocus())
        if (itemView.hasFocus()) {
            focusBorder.start()
        } else {
            focusBorder.stop()
        }

        loadPoster()
    }

    /**
     * Clearing the request removes the drawable from iconView; the visibility of the loading and
     * icon views is left unchanged.
     */
    fun stopAnim() {
        Log.d(tag, "---- stopAnim")
        if (iconView != null) {
            Glide.with(itemView.context).clear(iconView)
        }
    }
}
