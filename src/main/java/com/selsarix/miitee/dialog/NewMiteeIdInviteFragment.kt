package com.selsarix.miitee.dialog

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseFragment
import com.selsarix.miitee.ble.BleScreenDeviceDismissEvent
import com.selsarix.miitee.dialog.fragment.MiteeScanDialogFragment
import com.selsarix.miitee.event.EnterMeetingEvent
import com.selsarix.miitee.event.InviteResultEvent
import com.selsarix.miitee.event.ShowLoadingEvent
import com.selsarix.miitee.meeting.ClipboardHelper
import com.selsarix.miitee.meeting.JoinEditTextView
import com.selsarix.miitee.meeting.v2.view.KeyboardLayout
import com.selsarix.miitee.newscan.MiiteeScreenOpActivity
import com.selsarix.miitee.newscan.ScanMiteeIdEvent
import com.selsarix.miitee.util.NetworkUtils2
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.widget.DebouncedClickListener
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment for inviting a device by typing or scanning its id; every invite path calls
 * MiteeScanDialogFragment.inviteDevice off the main thread, and the outcome comes back as EventBus
 * events handled below.
 */
class NewMiteeIdInviteFragment : BaseFragment() {

    private lateinit var inputEditView: JoinEditTextView
    private lateinit var inputLayout: ViewGroup
    private lateinit var miteeErrTv: TextView
    private lateinit var scanView: ImageView
    private var clearButton: View? = null
    private var confirmButton: View? = null
    /**
     * Updated only by the KeyboardLayout listener, so it holds the last visibility that layout
     * reported.
     */
    private var keyboardVisible = false
    /**
     * Both room values come from the fragment arguments and are passed unchanged, possibly null,
     * to every inviteDevice call.
     */
    private var roomId: String? = null
    private var roomCode: String? = null

    /**
     * Host hook for closing; every call in this class passes -1. It starts as a no-op and is
     * cleared in onDestroy, so later events cannot reach the host.
     */
    private var callback: ((Int) -> Unit)? = {}
    private val logTag = "MiteeInvite"

    fun setCallback(callback: ((Int) -> Unit)?) {
        this.callback = callback
    }

    fun getCallback(): ((Int) -> Unit)? = callback

    fun isKeyboardVisible(): Boolean = keyboardVisible

    /**
     * Registration spans the whole fragment lifetime, not the view lifetime, so each subscriber
     * checks isAdded before touching views or the callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        callback = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // With attachToRoot false, inflate returns the layout's own root, which the fragment
        // manager then adds to the container. The view passed to `onViewCreated` is that root, and
        // lookups search its whole subtree.
        return inflater.inflate(R.layout.dlg_new_miteeid_invite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read again on each view creation, so a recreated view picks up the current arguments.
        roomId = arguments?.getString("roomId")
        roomCode = arguments?.getString("roomCode")

        // keyboardEnable lets ImmersionBar adjust the layout when the soft keyboard opens.
        val systemBar = ImmersionBar.with(this)
        systemBar.statusBarDarkFont(false)
        systemBar.keyboardEnable(true)
        systemBar.init()

        clearButton = view.findViewById<View>(R.id.id_miitee_clear_btn)
        confirmButton = view.findViewById<View>(R.id.id_miitee_submit_btn)
        scanView = view.findViewById(R.id.mitee_scan)
        inputEditView = view.findViewById(R.id.input_text_tv)
        inputLayout = view.findViewById(R.id.input_layout)
        miteeErrTv = view.findViewById(R.id.miitee_error)

        // Only the visibility flag is kept; the reported height is ignored.
        view.findViewById<KeyboardLayout>(R.id.layout_keyboard).setKeyboardListener { visible, height ->
            keyboardVisible = visible
        }

        // ADJUST_RESIZE shrinks the window above the keyboard, and ALWAYS_HIDDEN stops the
        // keyboard from opening on its own when the screen appears.
        requireActivity().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        inputLayout.setBackgroundResource(R.drawable.bg_edit_input)
        inputEditView.letterSpacing = 0.2f
        inputEditView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

        inputEditView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        }

        // The network check runs first and shows a toast. Every branch returns false, so the IME's
        // default action handling still runs.
        inputEditView.setOnEditorActionListener { v, actionId, event ->
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                ToastHelper.get().show(requireActivity().getString(R.string.network_unavailable))
                return@setOnEditorActionListener false
            }
            val miteeId = inputEditView.text.toString()
            // Whitespace is stripped before the length test, so "12 34 56" becomes "123456"
            // (length 6) and is sent, while "12 345" becomes "12345" (length 5) and nothing
            // happens.
            val id = miteeId.replace("\\s".toRegex(), "")
            if (id.length > 5) {
                hideKeyboard();
                ThreadUtils.execute {
                    MiteeScanDialogFragment.inviteDevice(roomCode, roomId, id, "", null)
                }
            }
            false
        }
        inputEditView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // An empty field resets the font to 16sp and hides the clear button. Non-empty text
            // switches to 20sp.
            override fun onTextChanged(t: CharSequence?, start: Int, before: Int, count: Int) {
                Log.e("AAA", "text = $t")
                if (TextUtils.isEmpty(t)) {
                    clearButton?.visibility = View.GONE
                    inputEditView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                } else {
                    if (inputEditView.textSize != UI.converter.dp(20f))
                        inputEditView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    // More than five characters, counting spaces, shows both buttons. Shorter text
                    // hides only the clear button, so once the confirm button has been shown it
                    // stays visible.
                    if (t!!.length > 5) {
                        clearButton?.visibility = View.VISIBLE
                        confirmButton?.visibility = View.VISIBLE
                    } else {
                        clearButton?.visibility = View.GONE
                    }
                    // Any edit clears a failed-invite state, restoring the normal background and
                    // hiding the message.
                    if (miteeErrTv.visibility == View.VISIBLE) {
                        miteeErrTv.visibility = View.INVISIBLE
                        inputLayout.setBackgroundResource(R.drawable.bg_edit_input)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        scanView.setOnClickListener(scanClickListener)
        // INVISIBLE rather than GONE keeps the error line's space reserved, so showing a failure
        // does not shift the layout.
        miteeErrTv.visibility = View.INVISIBLE
        // Setting the text to empty triggers onTextChanged, which then hides this button and
        // restores the 16sp size.
        clearButton?.setOnClickListener {
            inputEditView.setText("")
        }
        // Unlike the editor action, this sends the raw text with its whitespace and has no length
        // or network check.
        confirmButton?.setOnClickListener {
            hideKeyboard();
            ThreadUtils.execute {
                MiteeScanDialogFragment.inviteDevice(roomCode, roomId, inputEditView.text.toString(), "", null)
            }
        }
        // Paste replaces the whole field with the clipboard text instead of inserting it at the
        // cursor; other menu items are left to the view.
        inputEditView.setContextMenuItemClickCallback { id ->
            if (id == android.R.id.paste) {
                val text = ClipboardHelper.getText(context)
                inputEditView.setText(text)
            }
        }
    }

    /**
     * The context check lets this run safely after detachment, when requireContext would throw.
     * Clearing focus after hiding the keyboard keeps it from reopening for the field.
     */
    fun hideKeyboard() {
        Log.d(logTag, "NewMiteeIdInviteDialog hideKeyboard")
        if (context == null)
            return
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(inputEditView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        inputEditView.clearFocus()
    }

    /**
     * Success hides the error line and asks the host to close. Failure shows the error background
     * and the reason, and the fragment stays open so the user can edit and retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun inviteResultEvent(ev: InviteResultEvent) {
        if (isAdded) {
            if (ev.inviteSuccess) {
                ThreadUtils2.runOnMainThread {
                    miteeErrTv.visibility = View.INVISIBLE
                }
                callback?.invoke(-1)
            } else {
                ThreadUtils2.runOnMainThread {

                    inputLayout.setBackgroundResource(R.drawable.bg_edit_input_error)
                    miteeErrTv.visibility = View.VISIBLE
                    miteeErrTv.text = ev.inviteFailReason
                }
            }
        }
    }

    /**
     * Scanned ids are sent as they arrive, with no whitespace stripping or length check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanMiteeIdEvent(event: ScanMiteeIdEvent) {
        Log.d(logTag, "NewMiteeIdInviteDialog onScanMiteeIdEvent: $event, isAdded=$isAdded")
        if (isAdded) {
            hideKeyboard();
            ThreadUtils.execute {
                MiteeScanDialogFragment.inviteDevice(roomCode, roomId, event.miiteeId, "", null)
            }
        }
    }

    /**
     * Entering a meeting asks the host to close this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEnterMeetingEvent(event: EnterMeetingEvent) {
        Log.d(logTag, "BleScreenDeviceConnectDialog onEnterMeetingEvent")
        if (isAdded) {
            callback?.invoke(-1)
        }
    }

    /**
     * A dismiss event for the BLE screen-device flow closes this screen the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleScreenDeviceDismissEvent(event: BleScreenDeviceDismissEvent) {
        Log.d(logTag, "BleScreenDeviceConnectDialog BleScreenDeviceDismissEvent")
        if (isAdded) {
            callback?.invoke(-1)
        }
    }

    /**
     * Shows or hides the loading indicator through BaseFragment while the view is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowLoadingEvent(event: ShowLoadingEvent) {
        Log.d(logTag, "NewMiteeIdInviteDialog onScanMiteeIdEvent: $event, isAdded=$isAdded")
        if (isAdded) {
            if (event.show) {
                showLoading();
            } else {
                hideLoading();
            }
        }
    }

    /**
     * Built when the fragment is constructed, so it exists before onViewCreated attaches it. The
     * click is debounced to block repeated taps.
     */
    private val scanClickListener = object : DebouncedClickListener() {

        override fun onDebouncedClick(v: View?) {
            if (v == scanView) {
                MiiteeScreenOpActivity.start(requireActivity(), 0, roomCode, roomId, true)
            }
            // Runs for any view using this listener, so opening the scan screen also asks the host
            // to close this fragment.
            callback?.invoke(-1)
        }
    }
}
