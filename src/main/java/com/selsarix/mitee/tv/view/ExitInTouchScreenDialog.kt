/*
 * A full-screen, dimmed confirmation dialog for exiting, with a confirm and a cancel button that
 * show their focus through animated focus drawables. onCreate reads which exit type to show from
 * the arguments. onCreateView makes the window transparent and full-screen, and onViewCreated
 * styles the buttons, wires click and focus handlers, and finally moves focus to the confirm
 * button. Every way out first calls dismiss() and then reports through listener: true for confirm,
 * and false for cancel or for a tap on the backdrop.
 */
package com.selsarix.mitee.tv.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.selsarix.miitee.util.UI
import com.selsarix.mitee.component.BaseDialogFragment
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.component.CCFocusDrawable
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.utils.ExitTypes

class ExitInTouchScreenDialog : BaseDialogFragment() {
    private var sureBtn: TextView? = null
    private var cancelBtn: TextView? = null
    /**
     * Set in onCreate and read only in onViewCreated, so it always holds the parsed argument by
     * the time the title is chosen.
     */
    private var exitType: ExitTypes? = null
    fun layoutId(): Int = R.layout.dialog_exit_in_touch_machine

    /**
     * Callback for the user's answer, invoked after dismiss(); the handlers here pass only true or
     * false, and the default does nothing.
     */
    var listener: (Boolean?) -> Any = {}

    /**
     * Each button gets its own drawable so that their focus states and animations stay
     * independent; the stroke colour set here is overwritten by the callers according to focus.
     */
    private fun createFocusDrawable(): CCFocusDrawable {
        val strokeColorResId = R.color.mitee_common_color
        val strokeColor = ContextCompat.getColor(requireContext(), strokeColorResId)

        return CCFocusDrawable(requireContext()).apply {
            setStrokeWidth(UI.dp(2))
            setRadius(UI.dp(11f))
            setStrokeWidth(UI.dp(2f))
            setStrokeColor(strokeColor)
            setShadowRadius(UI.dp(2f))
            setFillColor(ContextCompat.getColor(requireContext(), R.color.mitee_common_color))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TvDialogStyle)

        // The argument is used as an ordinal into ExitTypes; missing arguments or a missing key
        // give 0, the first constant, and callers must pass an index inside the enum's range or
        // the lookup throws.
        exitType = ExitTypes.values()[(arguments?.getInt("exitMethod", 0) ?: 0)]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background and decor view leave only the inflated layout visible,
        // with the dim level below darkening the screen behind it.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val layoutParams = dialog?.window?.attributes

        layoutParams?.dimAmount = 0.5f

        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT

        // The attributes are assigned back to the window so that the changed dim, gravity and size
        // take effect.
        dialog?.window?.attributes = layoutParams

        val view: View = inflater.inflate(layoutId(), container, false)
        return view
    }

    /**
     * 初始化视图或者为视图绑定事件监听器，通常在这里完成
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sureBtn = view.findViewById(R.id.sureBtn)
        cancelBtn = view.findViewById(R.id.cancelBtn)

        // The layout must contain both button ids; a missing one makes the non-null assertion
        // throw here.
        ButtonStyler.style(sureBtn!!)
        ButtonStyler.style(cancelBtn!!)

        sureBtn?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        cancelBtn?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        val title = view.findViewById<TextView>(R.id.title)


        val mainColor = ContextCompat.getColor(requireContext(), R.color.mitee_common_color)
        val black10 = ContextCompat.getColor(requireContext(), R.color.black_10)

        // Only EXIT_ROOM replaces the title; every other type keeps the text from the layout.
        if(exitType == ExitTypes.EXIT_ROOM) {
            title.text = getString(R.string.meeting_exit_room)
        }

        val sureDrawable = createFocusDrawable()
        sureBtn?.background = sureDrawable

        // This syncs the drawable with the current focus; usually neither button has focus yet, so
        // both start stopped with the black_10 stroke.
        sureDrawable.setFocused(sureBtn?.hasFocus() == true)

        if (sureBtn?.hasFocus() == true) {
            sureDrawable.setStrokeColor(mainColor)
            sureDrawable.start()
        } else {
            sureDrawable.setStrokeColor(black10)
            sureDrawable.stop()
        }

        val cancelDrawable = createFocusDrawable()
        cancelBtn?.background = cancelDrawable

        cancelDrawable.setFocused(cancelBtn?.hasFocus() == true)

        if (cancelBtn?.hasFocus() == true) {
            cancelDrawable.setStrokeColor(mainColor)
            cancelDrawable.start()
        } else {
            cancelDrawable.setStrokeColor(black10)
            cancelDrawable.stop()
        }

        sureBtn?.setOnClickListener {
            dismiss()
            listener.invoke(true)
        }

        cancelBtn?.setOnClickListener {
            dismiss()
            listener.invoke(false)
        }

        // On focus the text turns white, the stroke takes the main colour and the animation
        // starts; losing focus reverses all three.
        sureBtn?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            sureDrawable.setFocused(hasFocus)
            context?.resources?.getColor(if (hasFocus) R.color.white else R.color.mitee_exit_cancel_color)?.let {
                sureBtn?.setTextColor(it)
            }
            if (hasFocus) {
                sureDrawable.setStrokeColor(mainColor)
                sureDrawable.start()
            } else {
                sureDrawable.setStrokeColor(black10)

                sureDrawable.stop()
            }
        }


        cancelBtn?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            cancelDrawable.setFocused(hasFocus)
            context?.resources?.getColor(if (hasFocus) R.color.white else R.color.mitee_exit_cancel_color)?.let {
                cancelBtn?.setTextColor(it)
            }
            if (hasFocus) {
                cancelDrawable.setStrokeColor(mainColor)
                cancelDrawable.start()
            } else {
                cancelDrawable.setStrokeColor(black10)

                cancelDrawable.stop()
            }
        }

        // A tap on the backdrop counts as cancel.
        view.findViewById<View>(R.id.rootLayout).setOnClickListener {
            dismiss()
            listener.invoke(false)
        }

        // This empty listener makes the content area clickable, so taps inside the card are
        // consumed and never fall through to rootLayout's dismiss.
        view.findViewById<View>(R.id.raw_content_layout).setOnClickListener {
        }

        // Focus is requested after the focus listeners are attached, so this call fires sureBtn's
        // listener and gives it the focused look on open.
        sureBtn?.requestFocus()
    }

    /**
     * 可以在这里安全地释放资源，避免内存泄漏
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
