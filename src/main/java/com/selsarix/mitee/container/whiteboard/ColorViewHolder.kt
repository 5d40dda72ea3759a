/*
 * Looks up the BallView with id ball once per inflated color row, so binding skips findViewById.
 */
package com.selsarix.mitee.container.whiteboard

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.selsarix.mitee.R

class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val ballView: BallView = itemView.findViewById(R.id.ball)
}
