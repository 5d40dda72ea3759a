/*
 * A bottom-anchored invite dialog where the user types a device code, taps a share channel or
 * opens a scanner. onCreateView makes the window transparent, dimmed and full height, and
 * onViewCreated binds views and wires the text, editor, touch and click listeners. A code is sent
 * on a background thread through MiteeScanDialogFragment.inviteDevice with this dialog passed
 * along, and showError or hideErrorAndDismiss can later be called from any thread because they
 * post to the UI thread. Share buttons pass an index to callback and then dismiss, while
 * keyboardShown decides whether an outside touch closes the keyboard or the dialog.
 */
package com.selsarix.miitee.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.fragment.app.Fragment
import com.selsarix.miitee.dialog.fragment.MiteeScanDialogFragment
import com.selsarix.miitee.meeting.JoinEditTextView
import com.selsarix.miitee.meeting.v2.view.KeyboardLayout
import com.selsarix.miitee.newscan.MiiteeScreenOpActivity
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.NetworkUtils2
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.widget.DebouncedClickListener
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.gyf.immersionbar.ImmersionBar
import com.tencent.trtc.screenshare.R

/**
 * 邀请框
 */
class NewInviteDialog : BaseDialogFragment() {
    /**
     * Starts as a no-op lambda; clickListener passes it a channel index from 0 to 5.
     */
    private var callback: (Int) -> Unit = {}//邀请的回调
    /**
     * Forwarded unchanged to inviteDevice and MiiteeScreenOpActivity.start, and readable from
     * outside but settable only inside this class.
     */
    var roomId: String? = null
        private set
    var roomCode: String? = null
        private set
    /**
     * Written by onKeyboardChanged from the KeyboardLayout listener and read by onTouchOutside.
     */
    private var keyboardShown = false
    private lateinit var scan: ImageView
    private lateinit var inputEditView: JoinEditTextView
    private lateinit var inputLayout: ViewGroup
    private lateinit var miteeErrTv: TextView
    private lateinit var weChat: TextView
    private lateinit var enterPrise: TextView
    private lateinit var dingTalk: TextView
    private lateinit var flyBook: TextView
    private lateinit var inviteQQ: TextView
    private lateinit var inviteMore: TextView
    private var contentView: View? = null
    private var submitView: View? = null
    private var clearView: View? = null

    fun getCallback() = callback
    /**
     * Needs onViewCreated to have run, since inputEditView is lateinit; clearing the text also
     * resets the clear button and text size through the watcher.
     */
    override fun onDismiss(dialog: DialogInterface) {
        inputEditView.setText("")
        // Releases the ImmersionBar set up in onViewCreated before the fragment finishes
        // dismissing.
        ImmersionBar.destroy(this as Fragment)
        super.onDismiss(dialog)
    }

    companion object {

    }

    /**
     * Sends the raw text with any whitespace kept, unlike scanWithCode, which gets a stripped
     * code.
     */
    private fun launchScanDialog() {
        MiteeScanDialogFragment.inviteDevice(roomCode,roomId,inputEditView.text.toString(),"",this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, com.tencent.trtc.screenshare.R.style.ImmerseDialog)
    }

    private fun hideKeyboard() {
        val imm: InputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(inputEditView?.windowToken, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val dialogColor =
            ColorDrawable(Color.TRANSPARENT)
        // The window and decor view are both cleared so only the inflated layout draws, over a 50%
        // dim.
        dialog?.window?.setBackgroundDrawable(dialogColor)
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        params?.let {
            params.dimAmount = 0.5f
            params.gravity = Gravity.BOTTOM
            // The width comes from getDialogWidth; in portrait on a 1080-pixel-wide screen this is
            // 1080.
            params.width = getDialogWidth()
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            dialog?.window?.attributes = params
        }

        // With attachToRoot true, inflate returns container itself when it is non-null, otherwise
        // the inflated layout.
        return inflater.inflate(R.layout.miitee_layout_new_invite_input_view, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // keyboardEnable lets the bar adjust for the soft keyboard; this setup is torn down in
        // onDismiss.
        ImmersionBar.with(this).run {
            statusBarDarkFont(false)
            keyboardEnable(true)
            init()
        }
        contentView = view.findViewById(R.id.miitee_dialog_input_content)
        clearView = view.findViewById(R.id.miitee_text_clear)
        submitView = view.findViewById(R.id.miitee_btn_ok)
        scan = view.findViewById(R.id.mitee_scan)
        inputEditView = view.findViewById(R.id.input_text_tv)
        inputLayout = view.findViewById(R.id.input_layout)
        weChat = view.findViewById(R.id.invite_wechat)
        inviteQQ = view.findViewById(R.id.invite_qq)
        enterPrise = view.findViewById(R.id.invite_wechat_enterprise)
        dingTalk = view.findViewById(R.id.invite_dingtalk)
        flyBook = view.findViewById(R.id.invite_fly_book)
        miteeErrTv = view.findViewById(R.id.miitee_error)
        inviteMore = view.findViewById(R.id.invite_more)
        val keyboardLayout = view.findViewById<KeyboardLayout>(R.id.input_root)
        // Only the shown flag is kept; the reported keyboard height is not used.
        keyboardLayout.setKeyboardListener { shown, keyboardHeight ->
            onKeyboardChanged(shown, keyboardHeight)
        }

        val contentLp = contentView?.layoutParams
        // Keeps the content 24dp narrower than the dialog, e.g. 1080 - 72 = 1008 px at density 3.
        contentLp?.width = getDialogWidth() - UI.dpToPx(24)
        contentView?.layoutParams = contentLp


        inputLayout.setBackgroundResource(R.drawable.miitee_bg_input_text_new)
        // LengthFilter caps the code at 8 characters, trimming longer pastes.
        inputEditView.filters = arrayOf(InputFilter.LengthFilter(8))
        inputEditView.letterSpacing = 0.2f
        inputEditView.setTextSize(Dimension.SP, 16f)

        inputEditView.setOnFocusChangeListener { v, hasFocus -> onFocusChanged(v, hasFocus) }
        inputEditView.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(
                v,
                actionId,
                event
            )
        }

        inputEditView.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Empty text shows the 16sp hint size, and any text switches to 20sp. The size check
            // skips resetting it on every keystroke once it is already 20sp.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.e("AAA","text = $s")
                if (TextUtils.isEmpty(s)) {
                    clearView?.visibility = View.GONE
                    inputEditView.setTextSize(Dimension.SP, 16f)
                } else {
                    if (inputEditView.textSize != UI.spToPx(20f)){
                        inputEditView.setTextSize(Dimension.SP, 20f)
                    }
                    // Six or more characters, e.g. "123456", show both clear and submit, while
                    // "12345" hides clear.
                    if (s!!.length > 5) {
                        clearView?.visibility = View.VISIBLE
                        submitView?.visibility = View.VISIBLE
                    } else {
                        clearView?.visibility = View.GONE
                    }
                    // Any edit after a failed invite removes the error message and restores the
                    // normal input background.
                    if (miteeErrTv.visibility == View.VISIBLE) {
                        miteeErrTv.visibility = View.GONE
                        inputLayout.setBackgroundResource(R.drawable.miitee_bg_input_text_new)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        weChat.setOnClickListener(clickListener)
        enterPrise.setOnClickListener(clickListener)
        dingTalk.setOnClickListener(clickListener)
        flyBook.setOnClickListener(clickListener)
        inviteMore.setOnClickListener(clickListener)
        inviteQQ.setOnClickListener(clickListener)
        scan.setOnClickListener(clickListener)

        view.setOnTouchListener { v, event -> onTouchOutside(v, event) }
        dialog?.setCanceledOnTouchOutside(true)

        miteeErrTv.visibility = View.GONE
        clearView?.setOnClickListener { v -> clearInput(v) }
        submitView?.setOnClickListener { v -> onSubmitClick(v) }
    }

    /**
     * Built when the fragment is constructed, before the lateinit views exist; they are only
     * compared when a click arrives. Debouncing drops rapid repeat taps, and every click,
     * including scan, ends by dismissing the dialog.
     */
    private val clickListener = object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View?) {
            if (v == inviteMore) {
                callback.invoke(4)
            } else if (v == weChat) {
                callback.invoke(0)
            } else if (v == enterPrise) {
                callback.invoke(1)
            } else if (v == dingTalk) {
                callback.invoke(2)
            } else if (v == flyBook) {
                callback.invoke(3)
            } else if (v == inviteQQ) {
                callback.invoke(5)
            } else if (v == scan) {
                // Opens the scan screen for the current room, marked as in-meeting.
                MiiteeScreenOpActivity.start(
                    requireActivity(),
                    roomId = roomId,
                    roomCode = roomCode,
                    inMeeting = true
                )
            }

            dismissAllowingStateLoss()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A null contentView or non-FrameLayout params makes the cast throw, which is caught and
        // only logged.
        try {
            val contentLp: FrameLayout.LayoutParams =
                contentView?.layoutParams as FrameLayout.LayoutParams
            // Landscape centres the content with no margin, and portrait pins it to the bottom
            // 80dp up.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                contentLp.bottomMargin = UI.dpToPx(0)
                contentLp.gravity = Gravity.CENTER
            } else {
                contentLp.gravity = Gravity.BOTTOM
                contentLp.bottomMargin = UI.dpToPx(80)
            }
            contentView?.layoutParams = contentLp
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun clearInput(view: View?) {
        // Setting empty text fires onTextChanged, which hides the clear button and returns to
        // 16sp.
        inputEditView!!.setText("")
    }

    /**
     * Posts to the UI thread so it can be called from the background thread that runs the invite.
     */
    fun showError(msg: String) {
        ThreadUtils2.runOnUiThread { applyErrorState(msg) }
    }

    private fun applyErrorState(errorMsg: String) {
        // Error look: error background plus the visible message, undone by the next text change.
        inputLayout.setBackgroundResource(R.drawable.miitee_bg_input_text_error)
        miteeErrTv.visibility = View.VISIBLE
        miteeErrTv.text = errorMsg
    }

    /**
     * hideError is posted, but dismissal is requested right away on the calling thread.
     */
    fun hideErrorAndDismiss() {
        ThreadUtils2.runOnUiThread { hideError() }
        dismissAllowingStateLoss()
    }

    private fun onFocusChanged(v: View?, hasFocus: Boolean) {
    }

    /**
     * Needs an attached context; landscape takes the screen-height value and portrait the
     * screen-width value.
     */
    protected fun getDialogWidth(): Int {
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenUtils.getScreenHeight(requireContext())
        } else {
            ScreenUtils.getScreenWidth(requireContext())
        }
    }

    private fun onKeyboardChanged(shown: Boolean, keyboardHeight: Int) {
        keyboardShown = shown
    }

    /**
     * Runs for the keyboard action key. Without a network it shows a toast and stops.
     */
    private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (!NetworkUtils2.isNetworkConnected(context)) {
            ToastHelper.getInstance().show(requireActivity().getString(R.string.miitee_meeting_no_active_network_hint))
            return false
        }
        val code = inputEditView.text.toString()
        // Whitespace is stripped, so "12 34 56" becomes "123456", which is six characters and is
        // sent.
        val join1 = code.replace(Regex("\\s"), "")
        if (join1.length > 5) {
            hideKeyboard()
            ThreadUtils.execute {  scanWithCode(join1)
            }
        }
        // Returning false leaves the default IME action handling in place.
        return false
    }

    private fun onSubmitClick(view: View?) {
        hideKeyboard()
        // The invite runs on a background thread after the keyboard is hidden.
        ThreadUtils.execute { launchScanDialog() }
    }

    private fun scanWithCode(code: String) {
        MiteeScanDialogFragment.inviteDevice(roomCode,roomId,code,"",this)
    }


    /**
     * Set on the root view. With the keyboard up the first touch only hides it, and a later touch
     * dismisses; returning false leaves the event unconsumed.
     */
    private fun onTouchOutside(v: View?, event: MotionEvent?): Boolean {
        if (keyboardShown) {
            hideKeyboard()
        } else {
            dismissAllowingStateLoss()
        }
        return false
    }

    private fun hideError() {
        miteeErrTv.visibility = View.GONE
    }
}
