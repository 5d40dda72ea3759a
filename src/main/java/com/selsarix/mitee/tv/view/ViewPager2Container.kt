/*
 * Wraps a ViewPager2 so that nested pagers share drags with the view that contains this one.
 * onFinishInflate stores the first direct ViewPager2 child and throws if there is none;
 * onInterceptTouchEvent records the ACTION_DOWN point, and on each move the handler for the
 * pager's orientation calls requestDisallowInterceptTouchEvent on the parent. The gesture stays
 * with the pager while it can still turn a page and is released at either end or across the other
 * axis; the return value is left to the superclass.
 */
package com.selsarix.mitee.tv.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * viewpager2的父类，可以处理viewpager2 嵌套viewpager2的滑动冲突, 适用与竖滑和横滑ViewPager2的嵌套
 * ViewPager2必须是本布局的直接子View，嵌套更深则无法解决滑动冲突
 */
class ViewPager2Container @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    private var pager: ViewPager2? = null
    private var downX = 0
    private var downY = 0
    /**
     * Never reassigned in this class, so each ACTION_DOWN lets the parent intercept until a move
     * decides otherwise.
     */
    private var allowParentIntercept = true

    private fun handleHorizontalScroll(
        x: Int,
        dx: Int,
        dy: Int
    ) {
        if (pager == null || pager?.adapter == null) return
        // On page 0 dragging right, or on the last page dragging left, the parent may take over;
        // otherwise it is kept out. Example: downX=100, x=160, currentItem=0 gives a rightward
        // drag, so the parent may intercept. When dx equals dy nothing changes.
        if (dx > dy) {
            val itemCount = pager?.adapter!!.itemCount
            val currentItem = pager?.currentItem
            if (currentItem == 0 && x - downX > 0) {
                //第一页 && 向右滑动
                parent.requestDisallowInterceptTouchEvent(false)
            } else {
                var b = false
                if (currentItem == itemCount - 1 && x - downX < 0) {
                    //最后一页 && 向左滑动
                    b = true
                }
                parent.requestDisallowInterceptTouchEvent(!b)
            }
        } else if (dy > dx) {
            //垂直方向上的滑动事件 -->> 父类拦截
            parent.requestDisallowInterceptTouchEvent(false)
        }
    }

    private fun handleVerticalScroll(
        y: Int,
        dx: Int,
        dy: Int
    ) {
        if (pager == null || pager?.adapter == null) return
        val currentItem = pager?.currentItem
        val itemCount = pager?.adapter!!.itemCount

        // Mirrors the horizontal case with y: on the first page dragging down or the last page
        // dragging up, the parent may intercept.
        if (dy > dx) {
            if (currentItem == 0 && y - downY > 0) {
                parent.requestDisallowInterceptTouchEvent(false)
            } else {
                val b = currentItem == itemCount - 1 && y - downY < 0
                parent.requestDisallowInterceptTouchEvent(!b)
            }
        } else if (dx > dy) {
            parent.requestDisallowInterceptTouchEvent(false)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view is ViewPager2) {
                pager = view
                break
            }
        }
        if (null == pager) {
            throw IllegalStateException("The root child of ViewPager2Container must contains a ViewPager2")
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With input disabled or at most one page there is nothing to share; a null adapter does
        // not return here, and the handlers then return early.
        if (!pager!!.isUserInputEnabled || (pager!!.adapter != null
                    && pager!!.adapter!!.itemCount <= 1)
        ) {
            return super.onInterceptTouchEvent(ev)
        }

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x.toInt()
                downY = ev.y.toInt()
                // Fixes the start point used for every later distance.
                parent.requestDisallowInterceptTouchEvent(!allowParentIntercept)
            }

            MotionEvent.ACTION_MOVE -> {
                val x = ev.x.toInt()
                val y = ev.y.toInt()
                val dX = abs(x - downX)
                val dY = abs(y - downY)
                if (pager!!.orientation == ViewPager2.ORIENTATION_VERTICAL) {
                    handleVerticalScroll(y, dX, dY)
                } else if (pager!!.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                    handleHorizontalScroll(x, dX, dY)
                }
            }

            MotionEvent.ACTION_UP -> parent.requestDisallowInterceptTouchEvent(false)
            MotionEvent.ACTION_CANCEL -> parent.requestDisallowInterceptTouchEvent(
                false
            )
        }

        return super.onInterceptTouchEvent(ev)
    }
}
