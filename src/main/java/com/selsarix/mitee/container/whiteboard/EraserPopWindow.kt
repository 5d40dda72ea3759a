/*
 * Shows a popup offering line erasing, paragraph erasing, or clearing the whiteboard, and reports
 * the choice to the callback as a type code plus optional EraserData. A tap on line or paragraph
 * only records mode and selectedEraser and then dismisses. The dismiss listener sends the result,
 * so a tap outside the popup also reports the current eraser. Init inflates root through the
 * overridable getLayoutId, wires the three text views, styles them once and then registers the
 * listener.
 */
package com.selsarix.mitee.container.whiteboard

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.selsarix.miitee.util.ActivityUtils
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.R

open class EraserPopWindow(
    context: Context?,
    private val callback: (type: Int, WhiteBoardSettingsLayout.BoardData?) -> Unit
) :
    PopupWindow() {

    private val lineEraser = WhiteBoardSettingsLayout.EraserData(1)
    private val paraEraser = WhiteBoardSettingsLayout.EraserData(2)

    private var selectedEraser: WhiteBoardSettingsLayout.EraserData = lineEraser
    // 2：橡皮擦，7：清空白板
    private var mode: Int = 2

    /**
     * Inflated on first access, which happens in init, so a subclass override of getLayoutId runs
     * before that subclass's own properties are initialised.
     */
    protected val root: View by lazy {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(getLayoutId(), null)
    }

    private lateinit var lineText: TextView
    private lateinit var paraText: TextView
    private lateinit var clearText: TextView

    /**
     * Reports 7 at once and resets the eraser, so getSelectedEraser returns lineEraser after a
     * clear.
     */
    private fun onClearClick(pop: EraserPopWindow, v: View?) {
        pop.mode = 7
        pop.selectedEraser = lineEraser
        pop.callback.invoke(7, null)
        pop.dismiss()
    }

    /**
     * Runs on every dismissal: mode 2 reports the selected eraser, and any other mode reports 7
     * with no data.
     */
    private fun onDismissed(pop: EraserPopWindow) {
        if (mode == 2) {
            pop.callback(2, selectedEraser)
        } else {
            pop.callback(7, null)
        }
        // Setting 7 back to 2 makes the next dismissal report an eraser again.
        if (mode == 7) {
            mode = 2
        }
    }

    /**
     * Does not call the callback itself; onDismissed reports (2, lineEraser) when dismiss fires.
     */
    private fun onLineClick(pop: EraserPopWindow, v: View?) {
        pop.mode = 2
        pop.selectedEraser = lineEraser
        pop.dismiss()
    }

    private fun onParaClick(pop: EraserPopWindow, v: View?) {
        pop.selectedEraser = paraEraser
        pop.mode = 2
        pop.dismiss()
    }

    private fun setupDismissListener() {
        setOnDismissListener { onDismissed(this) }
    }


/**
     * 按照当前选中的橡皮状态刷新按线擦除和按段擦除两项的文字颜色和图标。
     * 使用 ContextCompat.getDrawable 并在可用时 mutate().setTint() 改色。
     */
    fun refreshStyles() {
        // Reads the lateinit text views, so it can only run after init has bound them.
        val ctx: Context = lineText.context
        val drawableLineEnabled = ContextCompat.getDrawable(ctx, R.drawable.icon_eraser_checked)
        // mutate() gives this drawable its own state, so the tint does not affect other drawables
        // loaded from the same resource.
        val drawableLineDisabled = ContextCompat.getDrawable(ctx, R.drawable.icon_eraser_checked)?.apply {
            mutate().setTint(hwColorOff)
        }
        val drawableParaEnabled = ContextCompat.getDrawable(ctx, R.drawable.icon_eraser_paragraph)?.apply {
            mutate().setTint(hwColorOn)
        }
        val drawableParaDisabled = ContextCompat.getDrawable(ctx, R.drawable.icon_eraser_paragraph)

        // Example: mode 2 with paraEraser (type 2) falls to the last branch, which highlights the
        // paragraph item and dims the line item.
        if (mode == 7) {
            lineText.setTextColor(hwColorOff)
            paraText.setTextColor(hwColorOff)
            lineText.setCompoundDrawablesWithIntrinsicBounds(drawableLineDisabled, null, null, null)
            paraText.setCompoundDrawablesWithIntrinsicBounds(drawableParaDisabled, null, null, null)
        } else if (selectedEraser.type == 1) {
            lineText.setTextColor(hwColorOn)
            paraText.setTextColor(hwColorOff)
            lineText.setCompoundDrawablesWithIntrinsicBounds(drawableLineEnabled, null, null, null)
            paraText.setCompoundDrawablesWithIntrinsicBounds(drawableParaDisabled, null, null, null)
        } else {
            paraText.setTextColor(hwColorOn)
            lineText.setTextColor(hwColorOff)
            lineText.setCompoundDrawablesWithIntrinsicBounds(drawableLineDisabled, null, null, null)
            paraText.setCompoundDrawablesWithIntrinsicBounds(drawableParaEnabled, null, null, null)
        }
    }

    init {
        if (context != null && !AppConfig2.instance.shouldSkipAction()) {
            ActivityUtils.sendAction(context, AppConfig.ACTION_BDC_ERASER)
        }
        contentView = root
        // With isFocusable also set, a tap outside dismisses the popup, and the dismissal still
        // goes through onDismissed.
        isOutsideTouchable = true
        isFocusable = true
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        root.apply {
            lineText = findViewById(R.id.erase_line_tv)
            paraText = findViewById(R.id.erase_paragraph_tv)
            clearText = findViewById(R.id.clear_wb_tv)

            lineText.setOnClickListener { onLineClick(this@EraserPopWindow, it) }
            paraText.setOnClickListener { onParaClick(this@EraserPopWindow, it) }
            clearText.setOnClickListener { onClearClick(this@EraserPopWindow, it) }

            refreshStyles()
        }

        setupDismissListener()
    }

    fun getSelectedEraser() = selectedEraser

    open fun getLayoutId(): Int {
        return R.layout.phone_popup_eraser
    }

    companion object {
        private val hwColorOff = Color.parseColor("#e6000000")
        private val hwColorOn = Color.parseColor("#6680FF")

        /**
         * Returns the same color that refreshStyles uses for the selected item.
         */
        fun getHighlightColor():Int{
            return hwColorOn
        }
    }
}
