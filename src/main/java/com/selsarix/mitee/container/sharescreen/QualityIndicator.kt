/*
 * Builds a horizontal row once: two icons and a warning text that starts hidden. Callers place the
 * row from getView and push new values through update and updateFrameRate. Nothing is redrawn
 * until one of them is called.
 */
package com.selsarix.mitee.container.sharescreen

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selsarix.mitee.R

/**
 * The network of a mixed share, over the video: one dot for this screen and one for the sharer
 * (0-2 good, 3-4 fair, worse above), and a word when the frames come too slow
 * (level 3).
 */
class QualityIndicator(context: Context) {
    private val localView = ImageView(context)
    private val remoteView = ImageView(context)
    private val frameRateView = TextView(context).apply {
        setTextColor(context.resources.getColor(R.color.net_bad_color))
        setText(R.string.mixer_low_frame_rate)
        visibility = View.GONE
    }
    private val view = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        addView(localView)
        addView(remoteView)
        addView(frameRateView)
    }

    fun getView(): View = view

    /**
     * The local quality sets the first icon and the remote quality the second. For example,
     * update(1, 5) shows the good icon, then the bad one.
     */
    fun update(localQuality: Int, remoteQuality: Int) {
        localView.setImageResource(iconOf(localQuality))
        remoteView.setImageResource(iconOf(remoteQuality))
    }

    fun updateFrameRate(level: Int) {
        // Levels 0 to 2 hide the text; 3 and above show it, and GONE also frees its space in the
        // row.
        frameRateView.visibility = if (level >= 3) View.VISIBLE else View.GONE
    }

    /**
     * Any value outside 0 to 4, negatives included, maps to the bad icon.
     */
    private fun iconOf(quality: Int): Int = when (quality) {
        0, 1, 2 -> R.drawable.net_quality_nice
        3, 4 -> R.drawable.net_quality_nomal
        else -> R.drawable.net_quality_bad
    }
}
