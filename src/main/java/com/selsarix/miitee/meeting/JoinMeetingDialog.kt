/*
 * A bottom-anchored dialog that collects a meeting id from a custom keyboard view and joins that
 * meeting. The keyboard pushes its digit list through OnInputCallback, and onContentChanged copies
 * the list into the text field. onSubmitClick checks the network and the length, then calls
 * joinMeeting. joinMeeting creates JoinMeetingHelper on first use, and the helper's callbacks
 * drive the keyboard's loading state and then either dismiss the dialog or show an error. Cut and
 * paste in the text field are fed back into the keyboard's list, so the keyboard stays the single
 * source of digits.
 */
package com.selsarix.miitee.meeting

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.selsarix.miitee.R
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.meeting.view.MiiteeKeyboardView
import com.selsarix.miitee.util.NetworkUtils
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.join.JoinMeetingCallback
import com.selsarix.mitee.join.JoinMeetingHelper

import java.util.LinkedList

class JoinMeetingDialog : BaseDialogFragment() {

    companion object {
        /**
         * JvmStatic lets Java callers write JoinMeetingDialog.newInstance. The bundle becomes the
         * fragment's arguments.
         */
        @JvmStatic
        fun newInstance(data: Bundle): JoinMeetingDialog {
            val dialog = JoinMeetingDialog()
            dialog.arguments = data
            return dialog
        }
    }

    internal val TAG = "MiteeRoom"
    private var alphaAnim: ObjectAnimator? = null
    internal var inputTextView: JoinEditTextView? = null
    private var joinHelper: JoinMeetingHelper? = null
    internal var joinErrTv: TextView? = null
    internal var tipLine: View? = null
    private val singleTextWidth = UI.getDp(32f)
    internal var errColor = Color.parseColor("#E65145")
    private var normalColor = Color.parseColor("#19000000")
    internal var keyboardView: MiiteeKeyboardView? = null

    /**
     * Receives every edit and submit from the keyboard view, which is wired up in onViewCreated.
     */
    private val callback: MiiteeKeyboardView.OnInputCallback = object : MiiteeKeyboardView.OnInputCallback {
        override fun onSubmitClick(inputList: List<String>) {
            // Without a connection the error text and error underline are shown, and no join is
            // attempted.
            if (!NetworkUtils.isConnected(context)) {
                joinErrTv?.visibility = View.VISIBLE
                joinErrTv?.text = context?.getString(R.string.fail_network_not_connect_exception)
                tipLine?.setBackgroundColor(errColor)
            } else {
                joinErrTv?.text = ""
                // A join needs at least six entries. The join uses the text field's contents
                // rather than inputList, so it relies on onContentChanged having kept the field in
                // step with the list.
                if (inputList.size > 5) {
                    joinMeeting(inputTextView!!.text.toString(), null, null)

                } else {
                    ToastUtils.getInstance().showGlobalShort(R.string.please_check_input_miitee_id)
                    joinErrTv?.visibility = View.VISIBLE
                    joinErrTv?.text = getString(R.string.please_check_input_miitee_id)
                    tipLine?.setBackgroundColor(errColor)
                }
            }
        }
        // Each change resets the underline to the normal color, which clears any earlier error
        // highlight. It then rebuilds the whole field text from the list.
        override fun onContentChanged(list: LinkedList<String>) {
            tipLine?.setBackgroundColor(normalColor)
            val sb = StringBuffer()
            for (s in list) {
                sb.append(s)
            }
            inputTextView?.setText(sb.toString())
            Log.d(TAG, "---------------onContentChanged>???" + sb.toString() + "   " + inputTextView?.text)
            // setSelection(list.size) assumes each entry is one character. Up to eight entries,
            // the cursor is shown after the last one. At exactly nine entries it is hidden. Beyond
            // nine, focus is cleared from the field.
            if (list.size <= 9) {
                inputTextView?.let {
                    it.setSelection(list.size)
                }
                inputTextView?.let {
                    it.requestFocus()
                }
                inputTextView?.let {
                    it.isCursorVisible = list.size != 9
                }
            } else {
                inputTextView?.let {
                    it.clearFocus()
                }

            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val dialog = dialog
        dialog?.setCanceledOnTouchOutside(true)
        return inflater.inflate(R.layout.dialog_join_meeting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tipLine = view.findViewById(R.id.input_line)
        inputTextView = view.findViewById(R.id.input_text_tv)
        calcSpacing()
        joinErrTv = view.findViewById(R.id.err_tip_tv)
        keyboardView = view.findViewById(R.id.keyboard_view)
        keyboardView?.callback = callback

        // On API 21 and above, showSoftInputOnFocus = false keeps the system keyboard from opening
        // when the field gains focus, so input comes only from the keyboard view. Older versions
        // make the text selectable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            inputTextView?.showSoftInputOnFocus = false
        } else {
            inputTextView?.setTextIsSelectable(true)
        }

        // Empties the field 10 ms later and skips this if the fragment has been detached by then.
        inputTextView?.postDelayed(object : Runnable {
            override fun run() {
                if (isDetached) {
                    return
                }
                inputTextView?.setText("")
            }
        }, 10)

        inputTextView?.requestFocus()
        initListener()
    }

    // Spreads nine digits evenly across the measured width of the input field
    private fun calcSpacing() {
        inputTextView?.let {
            it.post(object : Runnable{
                override fun run() {
                    // Posting waits for layout, so measuredWidth is set before the spacing is
                    // worked out.
                    val width = it.paint?.measureText("111111111")
                    if (null != width) {
                        // Example: a 900 px field and a 540 px nine-digit sample leave 40 px per
                        // digit. With 80 px text, 40 / 80 gives a letterSpacing of 0.5 em. A
                        // spacing of zero or less keeps the default spacing.
                        val spacing = (it.measuredWidth - width) / 9
                        val letterSpacing: Float = (spacing / it.textSize).toFloat()
                        if (spacing > 0) {
                            inputTextView?.letterSpacing = letterSpacing
                        }
                    }
                }
            })
        }
    }

    /**
     * Cut empties the keyboard's list. Paste reads the clipboard through pasteByContent and
     * replaces the keyboard's list with one entry per character. The view reports a paste only
     * after pasteByNumeric returned true. Other ids, including pasteAsPlainText, do nothing here.
     */
    private fun initListener() {
        inputTextView?.let {
            it.setContextMenuItemClickCallback(object : JoinEditTextView.ContextMenuItemClickCallback{
                override fun onTextContextMenuItem(id: Int) {
                    if (id == android.R.id.cut) {
                        keyboardView?.clearInputList()
                    } else if (id == android.R.id.paste) {
                        if (context != null) {
                            val pasteText = ClipboardManagerHelper.pasteByContent(context)
                            val list = LinkedList<String>()
                            for (c in pasteText) {
                                list.add(c.toString())
                            }
                            keyboardView?.setInputList(list) }

                    }
                }

            })
        }
    }

    /**
     * The helper and its callback are created once and reused on later submits. With no context
     * attached, the call returns without joining. The submit path passes null for path and data.
     */
    private fun joinMeeting(rawCode: String, path: String?, data: FileData? = null) {
        if (joinHelper == null) {
            if (context == null) {
                return
            } else {
                joinHelper = JoinMeetingHelper(context!!)
                joinHelper?.callback = object : JoinMeetingCallback {
                    // Each callback hands its view work to MiteeUIThread.execute instead of
                    // touching views directly.
                    override fun onJoinMeetingStart() {
                        Log.d(TAG, "onJoinMeetingStart")
                        MiteeUIThread.execute(object : Runnable{
                            override fun run() {
                                keyboardView?.startLoading()
                            }
                        })
                    }

                    override fun onJoinMeetingEnd(success: Boolean, reason: String) {
                        Log.d(TAG, "onJoinMeetingEnd success=$success")
                        MiteeUIThread.execute(object : Runnable{
                            override fun run() {
                                keyboardView?.completeLoading()
                                // On success the dialog closes. On failure the reason is shown and
                                // the underline turns to the error color.
                                if (success) {
                                    dismiss()
                                } else {
                                    joinErrTv?.text = reason ?: ""
                                    joinErrTv?.visibility = View.VISIBLE
                                    tipLine?.setBackgroundColor(errColor)
                                }
                            }
                        })
                    }

                    override fun onJoinMeetingFail(errCode: Int, errMessage: String?) {

                    }
                }
            }
        }
        joinHelper?.joinMeeting(rawCode, path, data)
    }

    /**
     * Set in onStart, when the dialog's window exists. The window sits at the bottom end, fills
     * the width, wraps its height and dims what lies behind it to 0.5.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val lp = window?.attributes
        lp?.gravity = Gravity.BOTTOM or Gravity.END
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.dimAmount = 0.5f
        window?.attributes = lp
    }

    override fun onDestroy() {
        super.onDestroy()
        alphaAnim?.cancel()
        keyboardView?.onDestroy()
    }
}
