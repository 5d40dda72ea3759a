/*
 * Resizes mini-program cards for the mode screen, scaling fixed sizes to a 1280-wide reference in
 * landscape or a 640 reference in portrait.
 */
package com.selsarix.mitee.tv.mode

import android.content.res.Configuration
import android.view.View
import com.selsarix.mitee.utils.display.DisplayUtils
import com.selsarix.mitee.tv.main.MiteeTVMiniProgramViewHolder

class MiteeTVModeMiniProgramViewHolder(itemView: View) : MiteeTVMiniProgramViewHolder(itemView, false) {
    override fun resizeItem() {
        val configuration = itemView.context.resources.configuration
        val orientation = configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向，使用width为基准
            val width = DisplayUtils.getScreenWidth(itemView.context)
            // Width is capped at 3840, so the scale is at most 3. For example, a width of 1920
            // gives scale 1.5 and a card of 487 by 718.
            val widthReal = width.coerceAtMost(3840)
            val scale = widthReal / 1280.0f
            val layoutParams = itemView.layoutParams
            // When layoutParams is null, the item keeps its current size.
            if (layoutParams != null) {
                layoutParams.width = (325 * scale).toInt()
                layoutParams.height = (479 * scale).toInt()
                itemView.layoutParams = layoutParams
            }
        } else {
            // 竖向
            val height = DisplayUtils.getScreenWidth(itemView.context)
            // This branch also reads the screen width, capped at 2160. For example, 1080 gives
            // scale 1.6875 and a card of 921 by 573.
            val heightReal = height.coerceAtMost(2160)
            val scale = heightReal / 640.0f
            val layoutParams = itemView.layoutParams
            if (layoutParams != null) {
                layoutParams.width = (546 * scale).toInt()
                layoutParams.height = (340 * scale).toInt()
                itemView.layoutParams = layoutParams
            }
        }
    }

}
