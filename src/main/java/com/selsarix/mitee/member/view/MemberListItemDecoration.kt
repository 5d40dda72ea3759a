/*
 * Adds the same horizontal padding, in pixels as given, to every row of a RecyclerView.
 */
package com.selsarix.mitee.member.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Insets every row of the member list by space on both sides.
 */
class MemberListItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    /**
     * Only left and right are set; top and bottom are left as they are, so this decoration adds no
     * vertical gap.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space
        outRect.right = space
    }
}
