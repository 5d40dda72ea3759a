/*
 * Collects an ID on a pad from an InputMiiteeIdLayout and announces it on the default EventBus as
 * a PadBindScreenInputEvent. The confirm path reads the input, posts the event only when the text
 * is non-empty, then clears the input and dismisses. Cancel only dismisses. The dialog is 52% of
 * the base width and fills the parent's height.
 */
package com.selsarix.miitee.pad.dialog

import com.selsarix.miitee.R
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.selsarix.miitee.pad.InputMiiteeIdLayout
import com.selsarix.miitee.pad.event.PadBindScreenInputEvent
import com.selsarix.mitee.tv.dialog.AbsPadDialog
import org.greenrobot.eventbus.EventBus
import kotlin.math.roundToInt

class BindScreenDialog : AbsPadDialog() {

    private var inputLayout: InputMiiteeIdLayout? = null

    override fun getLayoutRes(): Int {
        return R.layout.dialog_bind_screen_input
    }

    override fun getDialogWidth(): Int {
        // Scales the base width and rounds to the nearest pixel, e.g. a base of 1000 gives 520.
        return (super.getDialogWidth() * 0.52).roundToInt()
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 取消按钮
        view.findViewById<View>(R.id.cancel_btn).setOnClickListener {
            onCancelClick(it)
        }
        // 确定按钮
        view.findViewById<View>(R.id.confirm_btn).setOnClickListener {
            onConfirmClick(it)
        }
        // 输入
        inputLayout = view.findViewById(R.id.input_layout)
        // The layout is looked up once here; if it is absent, inputLayout stays null and the later
        // reads and clears do nothing.
        inputLayout?.setConnectText(getString(R.string.bind_screen))
    }

    private fun onCancelClick(view: View) {
        // 关闭绑定输入电视参数弹窗
        dismissAllowingStateLoss()
    }

    private fun onConfirmClick(view: View) {
        // 拿到输入的元梦id
        val miiteeId = inputLayout?.getInputText()
        // With null or empty input nothing happens: no event is posted and the dialog stays open.
        if (!miiteeId.isNullOrEmpty() && miiteeId.isNotEmpty()) { // 如果不为空串
            // 发送绑定电视事件
            val event = PadBindScreenInputEvent()
            // The `!!` cannot throw, since null was excluded by the check above.
            event.miitee_id = miiteeId!!
            // Whatever subscribes to this event does the binding; the dialog does not wait for any
            // result before closing.
            EventBus.getDefault().post(event)
            // 清空弹窗中数据
            inputLayout?.clearInput()
            // 关闭绑定输入电视参数弹窗
            dismissAllowingStateLoss()
        }
    }
}
