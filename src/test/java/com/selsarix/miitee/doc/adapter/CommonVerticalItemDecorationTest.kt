/*
 * Lays out a three-item vertical RecyclerView and reads the offsets that
 * CommonVerticalItemDecoration gives each child. With arguments 16, 8 and 60, the first item gets
 * 16 on top, every item but the last gets 8 below, and the last gets 60 below and nothing on top.
 */
package com.selsarix.miitee.doc.adapter

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommonVerticalItemDecorationTest {

    @Test
    fun firstItemGetsTopSpaceLastBottomSpaceOthersTheGap() {
        val context = RuntimeEnvironment.getApplication()
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(FrameLayout(parent.context).apply { minimumHeight = 10 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 3
        }
        // Measuring and laying out at 100 by 500 pixels binds all three 10-pixel rows, so
        // getChildAt returns a child for every position the decoration looks up.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 100, 500)

        val decoration = CommonVerticalItemDecoration(16, 8, 60)
        val offsets = (0 until 3).map { i ->
            Rect().also { decoration.getItemOffsets(it, list.getChildAt(i), list, RecyclerView.State()) }
        }
        assertEquals(listOf(16 to 8, 0 to 8, 0 to 60), offsets.map { it.top to it.bottom })
    }
}
