/*
 * Shows a full-screen exit confirmation dialog with a sure button and a cancel button, each drawn
 * over an animated focus border. The window is transparent with a 50% dim, and the layout fills
 * the screen. Pressing sure calls listener(true); pressing cancel or tapping outside the content
 * area calls listener(false), and each of these dismisses the dialog first. Focus goes to sure on
 * open, so the border and text colours follow the focus listeners.
 */
package com.selsarix.mitee.tv.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.component.BaseDialogFragment
import com.selsarix.mitee.component.CCFocusDrawable
import com.selsarix.mitee.tv.R
import com.gyf.immersionbar.ImmersionBar

/**
 * @Description: 退出时弹窗
 */
class ExitDialog : BaseDialogFragment() {

    private var sureButton: TextView? = null
    private var cancelButton: TextView? = null //取消按钮
    /**
     * Receives true only from the sure button; every other close path passes false.
     */
    var listener: (Boolean?) -> Unit = {}

    fun getLayoutId(): Int {
        return R.layout.dialog_exit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the style to apply.
        setStyle(STYLE_NORMAL, R.style.TvDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the window and decor backgrounds so that only the layout and the dim show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(0)
        val attributes = dialog?.window?.attributes
        attributes?.dimAmount = 0.5f
        attributes?.gravity = Gravity.CENTER
        attributes?.width = MATCH_PARENT
        attributes?.height = MATCH_PARENT
        dialog?.window?.attributes = attributes
        // With attachToRoot true, inflate returns container when it is non-null, and otherwise the
        // inflated layout's root.
        return inflater.inflate(getLayoutId(), container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mImmersionBar = ImmersionBar.with(this)
        mImmersionBar.statusBarDarkFont(false)
        mImmersionBar.keyboardEnable(true)
        mImmersionBar.init()

        sureButton = view.findViewById(R.id.sureBtn)
        cancelButton = view.findViewById(R.id.cancelBtn)

        sureButton?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        cancelButton?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val selectColor = ContextCompat.getColor(requireContext(), R.color.mitee_common_color)
        val unSelectColor = ContextCompat.getColor(requireContext(), R.color.black_10)

        val sureFousDrawable = createFocusDrawable()
        sureButton?.background = sureFousDrawable
        // The buttons usually have no focus yet at this point, so both start unselected. The
        // requestFocus call at the end then fires the sure listener with true, which switches sure
        // to the selected colour and starts its animation.
        sureFousDrawable.setFocused(sureButton?.hasFocus() == true)
        if (sureButton?.hasFocus() == true) {
            sureFousDrawable.setBorderColor(selectColor)
            sureFousDrawable.start()
        } else {
            sureFousDrawable.setBorderColor(unSelectColor)
            sureFousDrawable.stop()
        }

        val cancelFousDrawable = createFocusDrawable()
        cancelButton?.background = cancelFousDrawable
        cancelFousDrawable.setFocused(cancelButton?.hasFocus() == true)
        if (cancelButton?.hasFocus() == true) {
            cancelFousDrawable.setBorderColor(selectColor)
            cancelFousDrawable.start()
        } else {
            cancelFousDrawable.setBorderColor(unSelectColor)
            cancelFousDrawable.stop()
        }

        sureButton?.setOnClickListener {
            // dismiss() is requested before the callback, so the listener runs while the dialog is
            // already closing.
            dismiss()
            listener(true)
        }

        cancelButton?.setOnClickListener {
            dismiss()
            listener(false)
        }

        // Each focus change syncs three things: the drawable's focused flag, white or
        // cancel-colour text, and the border colour with its animation started or stopped.
        sureButton?.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                sureFousDrawable.setFocused(hasFocus)
                context?.resources?.let {
                    sureButton?.setTextColor(it.getColor(if (hasFocus) R.color.white else R.color.mitee_exit_cancel_color))
                }
                if (hasFocus) {
                    sureFousDrawable.setBorderColor(selectColor)
                    sureFousDrawable.start()
                } else {
                    sureFousDrawable.setBorderColor(unSelectColor)
                    sureFousDrawable.stop()
                }
            }

        cancelButton?.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                cancelFousDrawable.setFocused(hasFocus)
                context?.resources?.let {
                    cancelButton?.setTextColor(it.getColor(if (hasFocus) R.color.white else R.color.mitee_exit_cancel_color))
                }
                if (hasFocus) {
                    cancelFousDrawable.setBorderColor(selectColor)
                    cancelFousDrawable.start()
                } else {
                    cancelFousDrawable.setBorderColor(unSelectColor)
                    cancelFousDrawable.stop()
                }
            }

        // The root layout spans the whole window, so a tap anywhere outside the content counts as
        // cancel.
        view.findViewById<View>(R.id.rootLayout).setOnClickListener {
            dismiss()
            listener(false)
        }
        // This empty handler consumes clicks on the content panel so they do not fall through to
        // the root's cancel handler.
        view.findViewById<View>(R.id.raw_content_layout).setOnClickListener {  }
        //默认选中
        sureButton?.requestFocus()
    }

    /**
     * Gives a 2 dp border, an 11 dp radius, a 2 dp shadow and 2 dp padding in the common colour.
     * Callers then override the border colour to match the focus state.
     */
    private fun createFocusDrawable(): CCFocusDrawable {
        val color = ContextCompat.getColor(requireContext(), R.color.mitee_common_color)
        val focusDrawable = CCFocusDrawable(requireContext())
        focusDrawable.setBorderWidth(UI.dpToPx(2))
        focusDrawable.setRadius(UI.dpToPx(11f))
        focusDrawable.setShadowWidth(UI.dpToPx(2f))
        focusDrawable.setBorderColor(color)
        focusDrawable.setPadding(UI.dpToPx(2f))
        focusDrawable.setShadowColor(ContextCompat.getColor(requireContext(), R.color.mitee_common_color))
        return focusDrawable
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
