/*
 * Shows pen color entries as BallView rows and passes each tap to the callback with the row
 * position and its entry. The adapter keeps its own list: setItems copies the given entries in and
 * redraws every row.
 */
package com.selsarix.mitee.container.whiteboard

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selsarix.mitee.R

class ColorSelectAdapter(
    private val callback: (position: Int, penData: WhiteBoardSettingsLayout.PenData) -> Unit
) : RecyclerView.Adapter<ColorViewHolder>() {

    private val items = mutableListOf<WhiteBoardSettingsLayout.PenData>()

    fun setItems(list: List<WhiteBoardSettingsLayout.PenData>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pen_color, parent, false)
        return ColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val item = items[position]
        // Color.parseColor throws IllegalArgumentException if item.color cannot be parsed as a
        // color.
        holder.ballView.setColor(Color.parseColor(item.color))
        holder.ballView.setCheck(item.isChecked)
        // The position is fixed when the row is bound, but the entry is read from items at tap
        // time.
        holder.ballView.setOnClickListener {
            callback(position, items[position])
        }
    }

    /**
     * Returns the adapter's own mutable list, not a copy; changes made through it need a notify
     * call from the caller.
     */
    fun getItems() = items
}
