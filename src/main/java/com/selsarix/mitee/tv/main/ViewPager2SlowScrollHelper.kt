/*
 * Animates a pixel offset from 0 to the page width times the number of pages to move, feeding each
 * step's difference to fakeDragBy. The drag ends when the animation ends.
 */
package com.selsarix.mitee.tv.main

import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2

/**
 * Turns a ViewPager2 page over a set time, by a fake drag, instead of its own quick scroll.
 */
class ViewPager2SlowScrollHelper(private val pager: ViewPager2, private val duration: Long) {
    private var animator: ValueAnimator? = null

    fun smoothScrollToPage(page: Int) {
        val pages = page - pager.currentItem
        val width = pager.width - pager.paddingLeft - pager.paddingRight
        // The same page, or a pager not laid out yet, jumps to the page without animation.
        if (pages == 0 || width <= 0) {
            pager.setCurrentItem(page, false)
            return
        }
        // A scroll still running is cancelled, so only one animation drags the pager.
        animator?.cancel()
        var dragged = 0
        animator = ValueAnimator.ofInt(0, width * pages).apply {
            this.duration = this@ViewPager2SlowScrollHelper.duration
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                val value = it.animatedValue as Int
                if (pager.isFakeDragging || pager.beginFakeDrag()) {
                    // Negative because dragging left moves to later pages. For example, with width
                    // 1000 and two pages on, values run from 0 to 2000 and the drags add up to
                    // -2000.
                    pager.fakeDragBy(-(value - dragged).toFloat())
                    dragged = value
                }
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    if (pager.isFakeDragging) pager.endFakeDrag()
                }
            })
            start()
        }
    }

    fun smoothScrollTo(page: Int) = smoothScrollToPage(page)
}
