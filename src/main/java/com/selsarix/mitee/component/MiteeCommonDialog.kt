/*
 * Shows a centered modal dialog whose title, content and up to two button labels come from the
 * fragment arguments, with its behavior chosen by an integer type argument. onCreate reads the
 * arguments, onCreateView sets up the window and inflates the layout, and onViewCreated fills the
 * views and then branches on the type. Some types only start a MiteeCountDownTimer that rewrites
 * the first button's text on every tick and dismisses when it finishes. The other listed types get
 * focus drawables and click listeners that report 1 or 2 through dialogClickCallback, and one of
 * them also shows an exit countdown in the title. The timer is shared state and is cancelled on
 * both dismiss paths.
 */
package com.selsarix.mitee.component

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.view.isVisible
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.R

class MiteeCommonDialog :
    BaseDialogFragment() {

    // 标题
    private var title: String? = null

    // 内容
    private var content: String? = null

    // 按钮一
    private var button1Text: String? = null

    // 按钮二
    private var button2Text: String? = null

    // 对话框点击事件对外回调
    private var dialogClickCallback: (Int) -> Any = {}

    // 对话框类型
    private var dialogType: Int? = null

    // 标题view
    private var titleView: TextView? = null

    // 内容view
    private var contentView: TextView? = null

    // 按钮1
    private var buttonOneView: TextView? = null

    // 按钮2
    private var buttonTwoView: TextView? = null

    /**
     * Created only by the countdown branches in onViewCreated and stays null for other types, so
     * the cancel calls in dismiss and onDismiss do nothing then.
     */
    private var countDownTimer: MiteeCountDownTimer? = null

    companion object {
        // 默认倒计时时长
        private const val defaultCountDownSeconds = 10L

        private val test: (Int) -> Int = { type ->
            Log.d("test", "type=%%%%%%%%%%%%%%%%%%%%%%%%%$type")
        }
    }

    /**
     * Each countdown branch overwrites this with 10 or 30 before it builds the timer.
     */
    private var countDownSeconds: Long = defaultCountDownSeconds

    /**
     * The timer is cancelled so that no further tick or finish callback runs against a dialog that
     * has already been dismissed.
     */
    override fun dismiss() {
        super.dismiss()
        countDownTimer?.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            R.style.AlphaInAnimation
        )
        // A missing key yields null, which leaves the matching view at its layout visibility; a
        // missing type leads to the early return in onViewCreated.
        title = arguments?.get("title") as String?
        content = arguments?.get("content") as String?
        button1Text = arguments?.get("button_1") as String?
        button2Text = arguments?.get("button_2") as String?
        dialogType = arguments?.get("type") as Int?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window is made transparent so that only the inflated layout draws, and the dim and
        // full height let rootLayout cover the area around the card.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val params = dialog?.window?.attributes
        params?.dimAmount = 0.5f
        params?.gravity = Gravity.CENTER
        params?.width = UI.scaler.scale(427)
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = params

        Log.d(logTag, "ChatUIDialog onCreateView, orientation=${context?.resources?.configuration?.orientation}")
        // Landscape uses a different window animation style from every other orientation.
        if (context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog?.window?.setWindowAnimations(R.style.animate_dialog_right)
        } else {
            dialog?.window?.setWindowAnimations(R.style.animate_dialog)
        }
        return inflater.inflate(R.layout.miitee_common_dialog, container, false)
    }

    /**
     * This cancels the timer as well, because onDismiss also runs when the dialog closes without
     * going through dismiss(), for example when it is cancelled with back.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        countDownTimer?.cancel()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.common_title)
        contentView = view.findViewById(R.id.common_content)
        buttonOneView = view.findViewById(R.id.common_button_one)
        buttonTwoView = view.findViewById(R.id.common_button_two)
        // Each text is shown only when its argument was present.
        title?.let {
            titleView?.isVisible = true
            titleView?.text = it
        }
        content?.let {
            contentView?.isVisible = true
            contentView?.text = it
        }
        button1Text?.let {
            buttonOneView?.isVisible = true
            buttonOneView?.text = it
        }
        button2Text?.let {
            buttonTwoView?.isVisible = true
            buttonTwoView?.text = it
        }
        // 空白区域
        view.findViewById<View>(R.id.rootLayout).setOnClickListener {
            // A tap outside the card dismisses the dialog and then reports 1, the same code the
            // first button sends.
            dismiss()
            dialogClickCallback.invoke(1)
        }
        // 对话框
        view.findViewById<View>(R.id.common_layout).setOnClickListener {
            // 对窗口的点击事件做特殊处理，无需触发关闭
        }
        // Types 1, 2, 3, 4, 6 and 8 go on to the button setup below. Types 5, 9 and 7 start a
        // countdown and return, so their buttons get no focus styling or click listeners. Any
        // other value, including null, returns with only the outside-tap handler set.
        when (dialogType) {
            1, 2, 3, 4, 6, 8 -> {
            }
            5, 9 -> {
                buttonOneView?.setTextColor(Color.parseColor("#80000000"))
                countDownSeconds = 10
                // The timer runs 10 * 1000 = 10000 ms with a tick every 1000 ms; a tick at 9400 ms
                // left shows 9400 / 1000 = 9 in the label.
                countDownTimer = MiteeCountDownTimer(
                    countDownSeconds * 1000,
                    1000
                )
                countDownTimer?.callback = { type, millis ->
                    when (type) {
                        2 -> {
                            // The isAdded check skips the work when the fragment is no longer
                            // attached at the time the timer fires.
                            if (isAdded) {
                                dismiss()
                            }
                        }
                        else -> {
                            if (isAdded) {
                                buttonOneView?.text = context?.getString(R.string.dialog_dismiss_auto_dismiss)?.let {
                                    String.format(it, millis / 1000)
                                }
                            }
                        }
                    }
                }
                countDownTimer?.start()
                return
            }
            7 -> {
                // Unlike types 5 and 9, this branch forces the first button visible and runs for
                // 30 s instead of 10.
                buttonOneView?.isVisible = true
                buttonOneView?.setTextColor(Color.parseColor("#80000000"))
                countDownSeconds = 30
                countDownTimer = MiteeCountDownTimer(
                    countDownSeconds * 1000,
                    1000
                )
                countDownTimer?.callback = { type, millis ->
                    when (type) {
                        2 -> {
                            if (isAdded) {
                                dismiss()
                            }
                        }
                        else -> {
                            if (isAdded) {
                                buttonOneView?.text = context?.getString(R.string.dialog_dismiss_auto_dismiss)?.let {
                                    String.format(it, millis / 1000)
                                }
                            }
                        }
                    }
                }
                countDownTimer?.start()
                return
            }
            else -> return
        }
        // Each button gets its own drawable because its focus state and animation are toggled
        // separately.
        val buttonOneFocusDrawable = createFocusDrawable()
        val buttonTwoFocusDrawable = createFocusDrawable()
        buttonOneView?.background = buttonOneFocusDrawable
        buttonTwoView?.background = buttonTwoFocusDrawable

        buttonOneView?.let {
            ButtonStyler.instance.style(it)
        }
        buttonTwoView?.let {
            ButtonStyler.instance.style(it)
        }

        buttonOneView?.setOnFocusChangeListener { v, hasFocus ->
            applyFocusStyle(buttonOneFocusDrawable, hasFocus, buttonOneView)
        }
        buttonTwoView?.setOnFocusChangeListener { v, hasFocus ->
            applyFocusStyle(buttonTwoFocusDrawable, hasFocus, buttonTwoView)
        }

        // requestFocus returns a Boolean, so the second button is asked for focus only when
        // buttonOneView itself is null.
        if (null == buttonOneView?.requestFocus()) {
            buttonTwoView?.requestFocus()
        }

        buttonOneView?.setOnClickListener { v ->
            dismiss()
            dialogClickCallback.invoke(1)
        }
        buttonTwoView?.setOnClickListener { v ->
            dismiss()
            dialogClickCallback.invoke(2)
        }

        // Type 6 keeps working buttons and also counts down 30 s. It writes the remaining seconds
        // into the title instead of the first button, and when the timer finishes it dismisses
        // without invoking dialogClickCallback.
        if (dialogType == 6) {
            // 30秒倒计时
            countDownSeconds = 30
            countDownTimer = MiteeCountDownTimer(
                countDownSeconds * 1000,
                1000
            )
            countDownTimer?.callback = { type, millis ->
                when (type) {
                    2 -> {
                        if (isAdded) {
                            dismiss()
                        }
                    }
                    else -> {
                        if (isAdded) {
                            titleView?.text = context?.getString(R.string.dialog_dismiss_auto_exit_room)?.let {
                                String.format(it, millis / 1000)
                            }
                        }
                    }
                }
            }
            countDownTimer?.start()
        }
        // The first button is shown for every button-setup type, even when no button_1 text was
        // given.
        buttonOneView?.isVisible = true
    }

    /**
     * Called from each button's focus listener. Gaining focus sets the highlight fill, starts the
     * drawable's animation and makes the text white. Losing focus restores the fill
     * createFocusDrawable starts with, stops the animation and makes the text black.
     */
    private fun applyFocusStyle(
        drawable: CCFocusDrawable,
        focused: Boolean,
        view: TextView?
    ) {
        drawable.setFocused(focused)

        if (focused) {
            drawable.setFillColor(Color.parseColor("#ff6680ff"))
            drawable.start()
            view?.setTextColor(Color.WHITE)
        } else {
            drawable.setFillColor(Color.parseColor("#1a000000"))
            drawable.stop()
            view?.setTextColor(Color.BLACK)
        }
    }

    /**
     * Builds the unfocused look: rounded corners, a fill matching the one applyFocusStyle restores
     * on blur, and stroke and focus widths scaled through UI.scaler.
     */
    private fun createFocusDrawable(): CCFocusDrawable = CCFocusDrawable(context)
        .setCornerRadius(UI.scaler.scale(11f))
        .setFilled(true)
        .setFillColor(Color.parseColor("#1a000000"))
        .setStrokeWidth(UI.scaler.scale(1f))
        .setFocused(false)
        .setFocusWidth(UI.scaler.scale(1f))
        .setStrokeColor(Color.parseColor("#ff00d9ca"))

}
