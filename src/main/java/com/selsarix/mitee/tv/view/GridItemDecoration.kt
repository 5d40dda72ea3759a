/*
 * Adds spacing between the cells of a RecyclerView grid of spanCount columns. getItemOffsets finds
 * the item's adapter position and the adapter's item count. It passes them to addHorizontalSpace,
 * which splits spaceSize into halves between horizontal neighbours, and then adds a full spaceSize
 * below each row except the last.
 */
package com.selsarix.mitee.tv.view

import android.graphics.Rect
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.ceil

class GridItemDecoration(private val spaceSize: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    /**
     * 居中对称
     */
    private fun addHorizontalSpace(position: Int, totalCount: Int, rect: Rect) {
        Log.d("MiteeTVUI", "addHorizontalSpace, position=$position, totalCount=$totalCount, spanCount=$spanCount")
        // Branch order matters: with spanCount 3 and spaceSize 20, position 3 is a row start (left
        // 0, right 10), position 5 ends its row (left 10, right 0), and position 4 gets 10 on both
        // sides. A last item in the first column takes the first branch. When spanCount is 0 or
        // less, only position 0 counts as a row start.
        if(position == 0 || (spanCount > 0 && position % spanCount == 0)) {
            // 第一个开始
            rect.left = 0
            rect.right = spaceSize / 2
            Log.d("MiteeTVUI", "addHorizontalSpace, position=$position, 11111")
        }
        else if (position == totalCount - 1) {
            // 最后一个结束
            rect.left = spaceSize / 2
            rect.right = 0
            Log.d("MiteeTVUI", "addHorizontalSpace, position=$position, 22222")
        }
        else if (spanCount > 0 && position % spanCount == spanCount -1) {
            // 每行最后一个
            rect.left = spaceSize / 2
            rect.right = 0
            Log.d("MiteeTVUI", "addHorizontalSpace, position=$position, 33333")

        }
        else {
            rect.left = spaceSize /2
            rect.right = spaceSize /2
            Log.d("MiteeTVUI", "addHorizontalSpace, position=$position, 444444")
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val totalCount = parent.adapter?.itemCount ?: 0

        // 计算总行数
        val rowCount = ceil((totalCount.toFloat() / spanCount.toFloat())).toFloat()

        addHorizontalSpace(position, totalCount, outRect)
        // The row index is position / spanCount. With 7 items and spanCount 3, position 6 is in
        // row 2, and 2 < 3 - 1 fails, so it gets no bottom. When there are fewer items than
        // spanCount, the range check fails and no item gets a bottom.
        if (1 <= spanCount && spanCount <= totalCount && position / spanCount < rowCount - 1) { // 最后一行不需要设置bottom
            outRect.bottom = spaceSize
        }
    }
}
