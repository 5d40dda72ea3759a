/*
 * Builds the connection status screen in code. It holds a background image, a hidden connecting
 * animation, a status icon, and title and subtitle texts, all centered horizontally with top
 * margins passed through UI.scale. The status given at construction picks the first background and
 * icon. showStatus then updates the screen on the view's message queue: for final states it layers
 * a result background and result icon on top, and it runs or stops the connecting animation.
 * clearViews and refresh drop and re-add the same child instances, so views that showStatus added
 * are gone until its next call adds them again.
 */
package com.selsarix.mitee.tv.connect.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.connect.ConnectStatus
import com.selsarix.mitee.tv.connect.contract.ResettableView
import com.selsarix.mitee.tv.connect.view.connectanim.ConnectLayout
import com.selsarix.mitee.tv.utils.UI

class ConnectStatusLayout(context: Context, private val status: ConnectStatus) : ConstraintLayout(context), ResettableView {
    private val iconView: ImageView = ImageView(context)
    private val resultIcon: ImageView = ImageView(context)
    private val titleView: TextView = TextView(context)
    private val subtitleView: TextView = TextView(context)
    private val animLayout: ConnectLayout = ConnectLayout(context)
    /**
     * Loaded once and reused for every overlay that showStatus starts.
     */
    private val loadingAnim: Animation = AnimationUtils.loadAnimation(context, R.anim.connecting_bg_anim)

    // 初始背景 View
    private val bgView: ImageView = ImageView(context).apply {
        setBackgroundResource(getBackgroundRes(status))
    }

    /**
     * Shared by bgView and each overlay, so both fill the layout.
     */
    private val fullParams: FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)

    /**
     * Replaced by a new image on every final status, so the field holds only the latest overlay.
     */
    private var overlayView: ImageView? = null

    init {
        setupViews()
    }

    private fun setupViews() {
        // Added first so it sits at index 0, the slot the overlay is inserted just above.
        addView(bgView, fullParams)

        addView(animLayout)
        // Stays hidden until showStatus is called with START.
        animLayout.visibility = GONE

        addView(iconView.apply {
            setImageResource(getIconRes(status))
        }, ConstraintLayout.LayoutParams(UI.scale(140), UI.scale(140)).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = UI.scale(393)
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })

        addView(titleView.apply {
            textSize = UI.scale(48f).toFloat()
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
        }, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = UI.scale(575)
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })

        addView(subtitleView.apply {
            textSize = UI.scale(40f).toFloat()
            setTextColor(Color.WHITE)
            alpha = 0.4F
            typeface = Typeface.DEFAULT_BOLD
        }, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = UI.scale(644)
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })
    }

    /**
     * Removes every child, including the overlay and result icon, so resultIcon has no parent
     * afterwards.
     */
    override fun clearViews() {
        removeAllViews()
    }

    fun refresh() {
        clearViews()
        setupViews()
    }

    fun showStatus(status: ConnectStatus, wifiName: String, errCode: Int) {
        // Posted so the changes run on the UI thread after work already queued, which lets callers
        // on other threads use this method.
        post {
            if (!status.isStart()) {
                overlayView = ImageView(context).apply {
                    setBackgroundResource(getBackgroundRes(status))
                }
                // A fresh image was just created, so this check always passes and each final
                // status inserts one more overlay.
                if (overlayView?.parent == null) {
                    // Index 1 places it above the background and under the animation, icons and
                    // texts.
                    addView(overlayView, 1, fullParams)
                }
                overlayView?.startAnimation(loadingAnim)
                // The result icon is attached once and keeps its first image until the views are
                // cleared; later final statuses only animate the base icon.
                if (resultIcon.parent == null) {
                    resultIcon.setImageResource(getIconRes(status))
                    resultIcon.startAnimation(AnimationUtils.loadAnimation(resultIcon.context, R.anim.result_icon_anim))
                    addView(resultIcon, ConstraintLayout.LayoutParams(UI.scale(140), UI.scale(140)).apply {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        topMargin = UI.scale(388)
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    })
                }
                iconView.startAnimation(AnimationUtils.loadAnimation(iconView.context, R.anim.wifi_icon_anim))

            }
            titleView.text = getTitle(status, errCode)
            subtitleView.text = getSubtitle(status, wifiName)

            // Example: showStatus(FAILED, "Home", 2) lays the failed background over the old one
            // and shows the failed icon. It picks the errCode 2 title, sets the subtitle to
            // "Wi-Fi: Home", then hides and stops the animation.
            if (status == ConnectStatus.START) {
                animLayout.visibility = VISIBLE
                animLayout.startSequence()
            } else {
                animLayout.visibility = GONE
                animLayout.stopAll()
            }
        }
    }

    private fun getTitle(status: ConnectStatus, errCode: Int): String {
        return when (status) {
            ConnectStatus.START -> "正在连接"
            ConnectStatus.SUCCESS -> "网络连接成功"
            // Only errCodes 1 and 2 have their own text; 0, which the activity uses when the extra
            // is missing, and any other code get the generic failure text.
            ConnectStatus.FAILED -> when (errCode) {
                1 -> "Wi-Fi密码错误，请重试"
                2 -> "连接Wi-Fi超时，请重试"
                else -> "连接失败，请重试"
            }
        }
    }

    private fun getSubtitle(status: ConnectStatus, wifiName: String): String {
        return when (status) {
            ConnectStatus.START, ConnectStatus.FAILED -> "Wi-Fi: $wifiName"
            // Empty on success, so only the title carries text.
            ConnectStatus.SUCCESS -> ""
        }
    }

    private fun getBackgroundRes(status: ConnectStatus): Int {
        return when (status) {
            ConnectStatus.START    -> R.drawable.connect_start_bg
            ConnectStatus.SUCCESS  -> R.drawable.connect_success_bg
            ConnectStatus.FAILED   -> R.drawable.connect_failed_bg
        }
    }

    private fun getIconRes(status: ConnectStatus): Int {
        return when (status) {
            ConnectStatus.START    -> R.drawable.img_icon_wifi
            ConnectStatus.SUCCESS  -> R.drawable.img_icon_connect_success
            ConnectStatus.FAILED   -> R.drawable.img_icon_connect_failed
        }
    }
}
