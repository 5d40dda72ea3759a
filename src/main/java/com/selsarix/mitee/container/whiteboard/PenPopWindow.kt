/*
 * Shows the pens in a six-column grid and keeps the selection in the items themselves. check marks
 * exactly one item and redraws the grid, and getSelectedPen scans for it. setData must come first,
 * or there is nothing to select.
 */
package com.selsarix.mitee.container.whiteboard

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.R

/**
 * The pen colours; a tap checks one pen. The choice is read on dismiss.
 */
class PenPopWindow(context: Context) : PopupWindow() {
    private val adapter = ColorSelectAdapter { position, _ -> check(position) }

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_pen, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        contentView.findViewById<RecyclerView>(R.id.pen_color_rv).apply {
            layoutManager = GridLayoutManager(context, 6)
            adapter = this@PenPopWindow.adapter
        }
    }

    /**
     * A checkedIndex outside the list leaves every pen unchecked, so getSelectedPen then returns
     * null.
     */
    fun setData(list: List<WhiteBoardSettingsLayout.PenData>, checkedIndex: Int) {
        adapter.setItems(list)
        check(checkedIndex)
    }

    /**
     * Returns null for an empty list as well.
     */
    fun getSelectedPen(): WhiteBoardSettingsLayout.PenData? = adapter.getItems().firstOrNull { it.isChecked }

    private fun check(position: Int) {
        // For example, position 2 among five pens leaves only index 2 checked.
        adapter.getItems().forEachIndexed { i, pen -> pen.isChecked = i == position }
        // The whole grid is redrawn, since both the old and the new checked item change.
        adapter.notifyDataSetChanged()
    }
}
