/*
 * Extends the whiteboard settings panel with its own layout, a close button, and an end-whiteboard
 * group shown only when configuration allows.
 */
package com.selsarix.mitee.container.whiteboard

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.R

class TvWhiteBoardSettingsLayout(

    context: Context, // 上下文对象，用于访问资源和主题
    attrs: AttributeSet?, // 构造函数中的属性集合
    defStyleAttr: Int // 默认样式属性的 ID
) : WhiteBoardSettingsLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    private var closeButton: TextView? = null
    private var endGroup: Group? = null

    override fun bindViews(root: View) {
        super.bindViews(root)
        
        closeButton = root.findViewById(R.id.close_whiteBoard)
        endGroup = root.findViewById(R.id.endWhiteBoardGroup)
        
        // Passing this sends close taps to the onClick override below.
        closeButton?.setOnClickListener(this)
        
        // Visibility is decided once, when the views are bound, and is not checked again in this
        // class.
        endGroup?.visibility = if (AppConfig2.instance.canEndWhiteBoard()) View.VISIBLE else View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_white_board_settings_tv
    }

    /**
     * Only writes a debug log; it does not change the group's visibility.
     */
    fun logEndGroupVisibility(visible: Boolean) {
        Log.d("MiteeBoard", "set endWhiteBoardGroup visible=$visible")
    }

    override fun onClick(v: View?) {
        when (v) {
            closeButton -> {
                // A close tap goes to the inherited callback as code 8 with no data; any other
                // view falls through to the base handler.
                callback.invoke(8, null)
            }
            else -> {
                super.onClick(v)
            }
        }
    }
}
