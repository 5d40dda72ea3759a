/*
 * Drives the privacy page's views: a scrolling text, a scroll bar drawn as a plain view whose top
 * margin moves, and a back button. D-pad keys arrive through the back button's key listener and
 * scroll the content one page-sized step at a time. Each scroll callback from MyScrollView moves
 * the bar and recomputes atBottom. That flag gates closing the page with Enter and switches the
 * button and bar tints. The real heights only exist after the posted initDisplayHeights and
 * measureContentHeight run; until then the dp defaults apply.
 */
package com.selsarix.mitee.tv.privacy

import android.app.Activity
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import com.selsarix.mitee.screen.ScreenMetrics.DisplayUtils
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.utils.UI
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast

class TVPrivacyPresenter(context: Activity) {

    private val activity: Activity = context

    private val TAG = "MiteeTV"

    private val titleView: TextView =
        activity.findViewById(R.id.title_view)

    private var scrollBarLayoutParams: ConstraintLayout.LayoutParams? = null

    private val contentTv: TextView =
        activity.findViewById(R.id.content_tv)

    private val backButton: Button =
        activity.findViewById(R.id.backBtn)
    private val scrollBar: View =
        activity.findViewById(R.id.scrollBar)

    private val scrollView: MyScrollView =
        activity.findViewById(R.id.scrollView)

    /**
     * Placeholder sizes until initDisplayHeights replaces displayHeight, oneStep and
     * scrollBarTotalHeight with measured values.
     */
    private var displayHeight = UI.Companion.dpToPx(200)

    private var oneStep = UI.Companion.dpToPx(200)
    private var scrollBarThumbHeight = UI.Companion.dpToPx(100)
    private var scrollBarTotalHeight = displayHeight - scrollBarThumbHeight
    /**
     * Bar position at scroll 0; every computed bar offset is added to it.
     */
    private val baseTopMargin = UI.Companion.dpToPx(60)

    /**
     * Stays 0 until the measurement posted by setContentText runs; calculateScrollBarY re-reads it
     * while it is still 0.
     */
    private var contentHeight = 0

    //按钮与滚动条样式是否需要刷新
    private var needRefresh = false

    //是否已经触底
    private var atBottom = false

    /**
     * bindButtonFocus applies the starting style and installs the focus listener before
     * requestFocus, so the focus gain is styled too.
     */
    fun setup() {
        //当前页面UI变化的入口
        initScrollContentLayout()
        bindBackButton()
        initScrollBarLayout()
        bindButtonFocus(backButton)
        backButton.requestFocus()
    }

    private fun bindBackButton() {
        backButton.isFocusable = true
        backButton.isFocusableInTouchMode = true

        backButton.setOnKeyListener(backKeyListener)
        backButton.setOnClickListener(backClickListener)
    }

    private fun initScrollBarLayout() {
        scrollBarLayoutParams = scrollBar.layoutParams as ConstraintLayout.LayoutParams
        scrollBarLayoutParams?.topMargin = baseTopMargin
        scrollBar.layoutParams = scrollBarLayoutParams
    }

    private fun initScrollContentLayout() {
        // The scroll view takes no focus, so D-pad keys stay on the back button, whose key
        // listener does all the scrolling.
        scrollView.callback = this::onScrollChanged
        scrollView.isFocusable = false
        scrollView.isFocusableInTouchMode = false
        scrollView.isVerticalScrollBarEnabled = false
        scrollView.post {
            initDisplayHeights()
        }
        contentTv.setLineSpacing(0f, 1.5f)
    }

    private fun isScrolledToBottom(): Boolean {
        // Exact equality: a position even one pixel short of contentHeight, or past it, counts as
        // not at the bottom.
        return (scrollView.height + scrollView.scrollY == contentHeight)
    }

    private fun markNotAtBottom() {
        needRefresh = !atBottom
        atBottom = false
        if (needRefresh) {
            updateButtonStyle(backButton, backButton.hasFocus())
            applyScrollBarTint()
        }
    }

    /**
     * Restyles the button and bar only on the change from not-at-bottom to at-bottom, not on every
     * scroll event.
     */
    private fun markAtBottom() {
        needRefresh = !atBottom
        atBottom = true
        if (needRefresh) {
            updateButtonStyle(backButton, backButton.hasFocus())
            applyScrollBarTint()
        }
    }

    private fun applyScrollBarTint() {
        val backgroundDrawable = scrollBar.background
        val newDrawable = backgroundDrawable?.let {
            DrawableCompat.wrap(backgroundDrawable)
        }
        if (atBottom) {
            newDrawable?.setTint(activity.resources.getColor(R.color.black_10))
        } else {
            newDrawable?.setTint(activity.resources.getColor(R.color.mitee_common_color))
        }
        scrollBar.background = newDrawable
    }

    fun setContentText(contentText: CharSequence?) {
        contentTv.text = contentText
        // The height is read in a post so the TextView has been laid out with the new text first.
        contentTv.post { measureContentHeight() }
    }

    private fun bindButtonFocus(button: Button?) {
        button?.let {
            updateButtonStyle(button, button.hasFocus())
            button.setOnFocusChangeListener { v, hasFocus ->
                updateButtonStyle(v as Button, hasFocus)
            }
        }
    }

    /**
     * Returns true for each key it handles, so default focus search and back handling do not also
     * run.
     */
    private fun handleKey(keyCode: Int): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_ESCAPE,
            KeyEvent.KEYCODE_BACK -> {
                activity.finish()
                return true
            }

            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                // Confirm closes the page only once the end of the text was reached; before that
                // the key is consumed and nothing happens.
                if (atBottom) {
                    activity.finish()
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                Log.d(TAG, "content onKey up, scrollY=" + scrollView.scrollY)
                if (abs(scrollView.scrollY) <= 2) { //等于触顶了
                    Log.d(TAG, "already scrolled to top")
                } else {
                    scrollView.smoothScrollBy(0, -oneStep)
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                Log.d(TAG, "content onKey down, scrollY=" + scrollView.scrollY)
                if (isScrolledToBottom()) {
                    Log.d(TAG, "already scrolled to bottom.")
                    markAtBottom()
                } else {
                    Log.d(
                        TAG,
                        "compare to bottom, curHeight=" + (scrollView.height + scrollView.scrollY)
                            + ", targetHeight=" + (scrollView.height + scrollView.scrollY + oneStep)
                            + ", totalHeight=" + contentHeight
                    )
                    scrollView.smoothScrollBy(0, oneStep)

                    // smoothScrollBy animates, so this checks one step ahead. With height 756,
                    // scrollY 1500 and content 3000, the sum is 756+1500+756=3012, which reaches
                    // the end, so atBottom is set before the scroll finishes.
                    if (scrollView.height + scrollView.scrollY + oneStep >= contentHeight) {
                        Log.d(TAG, "target onScrolled to bottom")
                        markAtBottom()
                    }
                }
                return true
            }
        }
        return false
    }

    private val backClickListener = View.OnClickListener {
        activity.finish()
    }

    /**
     * Only ACTION_DOWN is acted on; every other action is consumed, so each press is handled once
     * and its up event never falls through.
     */
    private val backKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (event.action != KeyEvent.ACTION_DOWN) {
            true
        } else handleKey(keyCode)
    }

    private fun initDisplayHeights() {
        // The floor is 756 px times the screen height over 1080, truncated to a whole number
        // first. Screens of 1080 px and 1600 px both give 756, so a 700 px scroll view is raised
        // to 756.
        displayHeight = scrollView.height.coerceAtLeast((DisplayUtils.getScreenHeight(activity) / 1080f).toInt() * 756)
        Log.d(TAG, "scrollView displayHeight = " + displayHeight)

        scrollBarTotalHeight = displayHeight

        Log.d(TAG, "scrollBarThumbHeight=" + scrollBarThumbHeight + ", scrollBarTotalHeight = " + scrollBarTotalHeight)

        // Each D-pad press scrolls one visible page, and the bar travels a range equal to the page
        // height.
        oneStep = displayHeight
        Log.d(TAG, "oneStep = " + oneStep)
    }

    private fun measureContentHeight() {
        contentHeight = contentTv.height
        Log.d(TAG, "contentTv total height= " + contentHeight)
    }

    private fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        Log.d(TAG, "onMyScrollChanged, x=$x, y=$y, oldx=$oldx, oldy=$oldy")
        updateScrollBarMargin(y)
    }


    //=======================================================
    //                  util method
    //=======================================================


    private fun updateButtonStyle(button: Button, hasFocus: Boolean) {
        val backgroundDrawable = button.background
        val newDrawable = backgroundDrawable?.let {
            DrawableCompat.wrap(backgroundDrawable)
        }
        if (hasFocus && atBottom) {
            button.setTextColor(activity.resources.getColor(R.color.white))
            newDrawable?.setTint(activity.resources.getColor(R.color.mitee_common_color))
        } else {
            button.setTextColor(activity.resources.getColor(R.color.white))
            newDrawable?.setTint(activity.resources.getColor(R.color.black_10))
        }
        button.background = newDrawable
    }


    private fun calculateScrollBarY(scrollY: Int): Int {
        if (contentHeight == 0)
            contentHeight = contentTv.height

        // Fraction of the scrollable range covered. With content 3000, display 756 and scrollY
        // 1122, div is 0.5, so the bar sits 378 px below baseTopMargin.
        val div = scrollY.toFloat() / (contentHeight - displayHeight)
        val barY = (scrollBarTotalHeight * div).toInt()

        Log.d(
            TAG,
            "scrollY=$scrollY, total=$contentHeight, displayTotal=${contentHeight - displayHeight}, div=$div)},"
                    + " calculateScrollBarY = $barY"
        )
        // The bottom check runs on every scroll, so scrolling back up clears atBottom through
        // markNotAtBottom.
        if (div >= 1f) {//触底了
            markAtBottom()
        } else {
            if (isScrolledToBottom()) {
                markAtBottom()
            } else {
                markNotAtBottom()
            }
        }
        return barY
    }

    private fun updateScrollBarMargin(scrollY: Int) {
        scrollBarLayoutParams?.let {
            it.topMargin = baseTopMargin + calculateScrollBarY(scrollY)
        }
        Log.d(TAG, "topMargin=" + scrollBarLayoutParams?.topMargin)
        scrollBar.layoutParams = scrollBarLayoutParams
    }


}
