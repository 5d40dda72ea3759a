/*
 * Draws a thin divider below the member rows: getItemOffsets reserves one pixel under every row,
 * and onDraw paints into that pixel from leftInset to the row's right edge.
 */
package com.selsarix.mitee.member.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * A one-pixel line under each member row, starting leftInset in (after the avatar), none under the
 * last row.
 */
class MemberListItemDividerDecoration(private val leftInset: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = Color.parseColor("#1A000000") }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = 1
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Stops one short of childCount, so with 3 attached children lines go under children 0 and
        // 1; with 0 or 1 child nothing is drawn.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val top = child.bottom.toFloat()
            c.drawRect((child.left + leftInset).toFloat(), top, child.right.toFloat(), top + 1, paint)
        }
    }
}
