/*
 * A full-screen dialog with two buttons: enter reports mode 1 and stop reports mode 2 through a
 * callback, then the dialog closes. The style is set in onCreate, the window is made full screen
 * in onCreateView, and the buttons, focus styles and animated border are wired in onViewCreated.
 * Both show overloads do nothing while the fragment is already added.
 */
package com.selsarix.mitee.tv.mode

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.selsarix.mitee.component.CCFocusDrawable
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.utils.UI

class MiteeTVModeSwitchDialog : DialogFragment() {

    /**
     * Public to Java through JvmField and emptied whenever the view is destroyed.
     */
    @JvmField
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Gets 1 for enter and 2 for stop, and is dropped in onDestroy so the fragment holds no caller
     * reference after it dies.
     */
    private var modeSelectedCallback: ((mode: Int) -> Unit)? = null
    private var enterModeButton: Button? = null
    private var stopModeButton: Button? = null
    /**
     * Animated border used only as the enter button's background; it runs while that button has
     * focus.
     */
    private var focusBorderDrawable: CCFocusDrawable? = null

    companion object {
        private const val TAG = "MiteeTV"
    }

    /**
     * The style is applied once for the current focus state, then kept in step by a focus
     * listener. For the enter button, both this listener and this background are replaced later in
     * onViewCreated.
     */
    private fun setupButton(button: Button?) {
        button?.let { btn ->
            applyButtonFocusStyle(btn, btn.hasFocus())
            btn.setOnFocusChangeListener { view, hasFocus ->
                applyButtonFocusStyle(view as Button, hasFocus)
            }
            btn.setOnClickListener {
                // Clicks are routed by comparing the clicked view with the two stored button
                // references.
                when (it) {
                    enterModeButton -> {
                        Log.d(TAG, "click enter mode btn")
                        modeSelectedCallback?.invoke(1)
                        // Allows state loss, so a click after the host state is saved does not
                        // throw.
                        dismissAllowingStateLoss()
                    }

                    stopModeButton -> {
                        modeSelectedCallback?.invoke(2)
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    /**
     * The border animation is stopped after the base dismissal.
     */
    override fun dismiss() {
        super.dismiss()
        focusBorderDrawable?.stop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the style to take effect.
        setStyle(STYLE_NORMAL, R.style.TvModeSwitchDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog already exists when onCreateView runs, so its window can be configured here.
        dialog?.setCanceledOnTouchOutside(true)
        val layoutParams = dialog?.window?.attributes
        dialog?.window?.setBackgroundDrawableResource(R.drawable.tv_mode_switch_bg)
        dialog?.window?.decorView?.setBackgroundResource(R.drawable.tv_mode_switch_bg)
        layoutParams?.apply {
            gravity = Gravity.CENTER
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
        }
        // Writing the attributes back pushes the centred, full-screen size to the window.
        dialog?.window?.attributes = layoutParams
        return inflater.inflate(R.layout.dialog_mode_switch, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        modeSelectedCallback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tipsText = view.findViewById<TextView>(R.id.tips)

        // 初始化按钮
        enterModeButton = view.findViewById<Button>(R.id.start_enter_mode)

        stopModeButton = view.findViewById<Button>(R.id.stop_enter_mode)

        // Runs before the border drawable exists, so the initial tint lands on each button's
        // layout background.
        setupButton(enterModeButton)
        setupButton(stopModeButton)

        // 初始化边框样式
        focusBorderDrawable = CCFocusDrawable(context).apply {
            cornerRadius = UI.dp(2).toFloat() // 圆角半径
            fillPadding = UI.dp(16).toFloat()   // 内边距
            setColor(resources.getColor(R.color.mitee_common_color))
            strokeWidth = UI.dp(2f)               // 边框宽度
            setGradientColors(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    Color.parseColor("#ff6680ff"),
                    Color.parseColor("#ff6680ff")
                )           // 渐变边框
            )
        }
        // Replaces the tinted background that setupButton styled on this button.
        enterModeButton?.apply {
            background = focusBorderDrawable
        }


        // 设置焦点监听
        enterModeButton?.setOnFocusChangeListener { _, hasFocus ->
            focusBorderDrawable?.setColor(resources.getColor(if (hasFocus) R.color.mitee_common_color else R.color.transparent))
            if (hasFocus) {
                focusBorderDrawable?.start()
            } else {
                focusBorderDrawable?.stop()

            }
        }

        // 默认焦点设置在第一个按钮
        enterModeButton?.requestFocus()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Showing twice would add the same fragment twice, so repeat calls are ignored.
        if (isAdded) return
        super.show(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        // Returns -1 instead of a back stack id when already added.
        if (isAdded) return -1
        return super.show(transaction, tag)
    }

    /**
     * 应用焦点状态样式（适用于普通按钮）
     */
    private fun applyButtonFocusStyle(button: Button, hasFocus: Boolean) {
        // Only the tint changes with focus; the text stays white in both states.
        val background = button.background?.let { DrawableCompat.wrap(it) }
        if (hasFocus) {
            button.setTextColor(resources.getColor(R.color.white))
            background?.setTint(resources.getColor(R.color.mitee_common_color))
        } else {
            button.setTextColor(resources.getColor(R.color.white))
            background?.setTint(resources.getColor(R.color.black_10)) // 非焦点状态背景
        }
    }

    /**
     * 清空视图缓存
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * The cache is emptied together with the views it may reference.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
