/*
 * Asks the user to confirm a Miitee ID by typing its last character, then passes the ID on through
 * EventBus. The ID arrives through the newInstance arguments or setMiteeId; refreshMiteeId shows
 * every character but the last and keeps that last character as the answer. Each text change runs
 * onMiteeIdFull: a match posts ScanMiteeIdEvent and dismisses, and a miss shows an error and
 * queues clearRunnable to reset the field after 2000 ms. EventBus registration lasts from onCreate
 * to onDestroy. The dialog moves above the keyboard while it is shown, and it dismisses when the
 * keyboard hides or a meeting-enter or dismiss event arrives.
 */
package com.selsarix.miitee.ble

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.dialog.HowLookMiiteeIdDialog
import com.selsarix.miitee.event.EnterMeetingEvent
import com.selsarix.miitee.meeting.KeyboardObserver
import com.selsarix.miitee.newscan.ScanMiteeIdEvent
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.ContextUtils
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.tencent.trtc.screenshare.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BleScreenDeviceConnectDialog : BaseDialogFragment() {
    private var rootView: View? = null
    private var inputView: EditText? = null
    private var displayView: TextView? = null
    private var errorIcon: ImageView? = null
    private var lookIdDialog: HowLookMiiteeIdDialog? = null
    private var miteeId: String? = null
    /**
     * The single character the user must type, taken from the end of miteeId by refreshMiteeId.
     */
    private var correctLastChar: String? = null
    /**
     * Displayed part of the ID ahead of the input slot, produced by formatMiteeId.
     */
    private var prefix: String? = null
    /**
     * Largest keyboard height seen so far, used to place the dialog above the keyboard.
     */
    private var keyboardHeight: Int = 0
    /**
     * True once a keyboard listener is registered in this start cycle; onStop resets it so the
     * next onResume registers again.
     */
    private var observingKeyboard: Boolean = false

    private val TAG = "MiteeBLE"

    /**
     * Created once and reused so that removeCallbacks finds the same instance postDelayed queued.
     * Clearing the field fires onTextChanged with empty text, which is skipped, and the display
     * goes back to the prefix plus the slot marker.
     */
    private val clearRunnable by lazy {
        Runnable {
            inputView?.setText("")
            errorIcon?.visibility = View.GONE
            displayView?.text = "$prefix" + "_"
        }
    }

    companion object {
        private const val KEY_MITEE_ID = "key_mitee_id"

        fun getKey(): String {
            return KEY_MITEE_ID
        }

        /**
         * Stores the ID in the fragment arguments, where onViewCreated reads it.
         */
        fun newInstance(miteeId: String?): BleScreenDeviceConnectDialog {
            val dialog = BleScreenDeviceConnectDialog()
            val args = Bundle()
            args.putString(getKey(), miteeId)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ActionSheetDialogStyle)
        // Paired with unregister in onDestroy; the @Subscribe methods below receive events only
        // between the two calls.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(true)


        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        // Starts centred, with a width from UI.dialogWidth given the screen width less 24 dp.
        // onKeyboardChanged moves it later.
        val attributes = dialog?.window?.attributes
        attributes?.gravity = Gravity.CENTER
        attributes?.width = UI.dialogWidth(this, ScreenUtils.getScreenWidth(requireContext()) - UI.dp2px(24))
        dialog?.window?.attributes = attributes

        rootView = inflater.inflate(2131558493, null, false)

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    override fun onDismiss(dialog: DialogInterface) {
        Log.d(TAG, "BleScreenDeviceConnectDialog onDismiss")
        super.onDismiss(dialog)
        // Blanks the stored ID so a later onViewCreated on this instance starts without the old
        // one, and cancels any pending reset so it does not run after dismissal.
        arguments?.putString(KEY_MITEE_ID, "")
        ThreadUtils2.removeCallbacks(clearRunnable)
        inputView?.setText("")
        hideSoftInput()
    }

    override fun onResume() {
        Log.d(TAG, "BleScreenDeviceConnectDialog onResume.")
        super.onResume()

        // Works out the prefix and answer again from miteeId each time the dialog resumes.
        refreshMiteeId()
        observeKeyboard()
        inputView?.requestFocus()
        // The keyboard is requested after 300 ms through showSoftInputDelayed, which checks that
        // the fragment still has a context.
        inputView?.postDelayed({ showSoftInputDelayed() }, 300)
    }

    private fun showSoftInputDelayed() {
        // The callback may run after the dialog was dismissed and the fragment detached.
        if (context == null) {
            return
        }
        showSoftInput2()
    }

    override fun onStart() {
        Log.d(TAG, "BleScreenDeviceConnectDialog onStart.")
        super.onStart()

        val window = dialog?.window
        // The window neither resizes nor pans for the keyboard. onKeyboardChanged repositions the
        // dialog itself, and onResume opens the keyboard explicitly.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    override fun onStop() {
        super.onStop()
        observingKeyboard = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView?.findViewById<View>(2131362528)?.setOnClickListener {
            onLookIdClick(it)
        }
        inputView = rootView?.findViewById(2131362339)

        inputView?.background = null
        inputView?.addTextChangedListener(object : TextWatcher {
            // Each edit cancels a pending reset, so a retry typed within the 2000 ms is not wiped.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                ThreadUtils2.removeCallbacks(clearRunnable)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d(TAG, "onTextChanged: $s")
                // Empty text, as set by clearRunnable, onDismiss or onViewCreated, is ignored.
                if (!TextUtils.isEmpty(s)) {
                    onMiteeIdFull(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        displayView = rootView?.findViewById(2131362831)
        errorIcon = rootView?.findViewById(2131362406)

        // Reads the ID stored by newInstance or setMiteeId. The field is then blanked, and that
        // empty change is ignored.
        miteeId = arguments?.getString(KEY_MITEE_ID)
        inputView?.setText("")
        Log.d(TAG, "create with mitee id: " + miteeId)
        refreshMiteeId()
    }

    private fun onLookIdClick(view: View?) {
        // Created on first click and reused for later clicks.
        if (lookIdDialog == null) {
            lookIdDialog = HowLookMiiteeIdDialog()
        }

        lookIdDialog?.show(childFragmentManager, "lookMiteId")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEnterMeetingEvent(event: EnterMeetingEvent) {
        Log.d(TAG, "BleScreenDeviceConnectDialog onEnterMeetingEvent")
        // The isAdded check skips dismiss when the fragment is not attached.
        if (isAdded) {
            dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleScreenDeviceDismissEvent(event: BleScreenDeviceDismissEvent) {
        Log.d(TAG, "BleScreenDeviceConnectDialog BleScreenDeviceDismissEvent")
        if (isAdded) {
            dismiss()
        }
    }

    /**
     * Same split as the adapter's mask but without the asterisk, so the last character is left out
     * for the user to type: "ABCDEFGH" gives "ABCD EFG". IDs of five characters or fewer are
     * returned whole.
     */
    private fun formatMiteeId(miteeId: String?): String? {
        if (TextUtils.isEmpty(miteeId)) {
            return null
        }
        return if (miteeId!!.length <= 5) {
            miteeId
        } else {
            val front = miteeId.substring(0, miteeId.length / 2)
            val end = miteeId.substring(miteeId.length / 2, miteeId.length - 1)
            "$front $end"
        }
    }

    private fun onMiteeIdFull(s: String) {
        Log.d(
            TAG,
            "onMiteeIdFull s=" + s + ", correctLastChar=" + correctLastChar + ", miteeId=" + miteeId
        )

        // Puts the typed text in the slot after the prefix, for example "ABCD EFG" followed by
        // "H".
        displayView?.text = "$prefix$s"

        // the typed character has to match the last character of the Mitee ID
        if (s == correctLastChar) {
            if (ContextUtils.isReady(getContext())) {
                // orEmpty posts an empty string when miteeId is null. dismissAllowingStateLoss
                // lets the dismiss go through even after state was saved.
                EventBus.getDefault().post(ScanMiteeIdEvent(miteeId.orEmpty()))
                dismissAllowingStateLoss()
            } else {
                // On a match while ContextUtils.isReady reports false, the user gets a message and
                // the field resets after 2000 ms, and no event is posted.
                ToastHelper.getInstance().showMessage(getString(2131887207))
                ThreadUtils2.removeCallbacks(clearRunnable)
                ThreadUtils2.postDelayed(2000, clearRunnable)
            }
        } else {
            errorIcon?.visibility = View.VISIBLE
            ToastHelper.getInstance().showError(getString(2131887208))
            // Removing before posting keeps at most one reset queued, however quickly wrong
            // entries repeat.
            ThreadUtils2.removeCallbacks(clearRunnable)
            ThreadUtils2.postDelayed(2000, clearRunnable)
        }
    }

    /**
     * Before the fragment is added, the ID goes into the arguments for onViewCreated to pick up.
     * Once added, the display refreshes at once.
     */
    fun setMiteeId(miteeId: String?) {
        this.miteeId = miteeId
        Log.d(TAG, "setMiteeId: $miteeId, isAdded=$isAdded")
        if (isAdded) {
            refreshMiteeId()
        } else {
            arguments?.putString(KEY_MITEE_ID, miteeId)
        }
    }

    private fun refreshMiteeId() {
        Log.d(TAG, "refreshMiteeId, miteeId=" + miteeId)
        // Example: "ABCDEFGH" gives correctLastChar "H", prefix "ABCD EFG" and display "ABCD
        // EFG_". A one-character ID gives an empty prefix and display "_". A null or empty ID
        // resets only the display and leaves prefix and correctLastChar as they were.
        if ((miteeId?.length ?: 0) > 0) {
            correctLastChar = miteeId?.substring(miteeId!!.length - 1)
            prefix = if (miteeId!!.length > 1) formatMiteeId(miteeId) else ""
            displayView?.setText(prefix + "_")

        } else {
            displayView?.text = "_"
        }
        Log.d(TAG, "refreshMiteeId, prefix=" + prefix + ", correctLastChar=" + correctLastChar)
    }

    private fun observeKeyboard() {
        // onResume runs on each return to the foreground; the flag limits registration to once per
        // start cycle.
        if (observingKeyboard) {
            return
        }
        observingKeyboard = true
        KeyboardObserver.with(requireActivity()).setOnKeyboardChangeListener { isShow, height ->
            onKeyboardChanged(isShow, height)
        }
    }

    private fun onKeyboardChanged(isShowing: Boolean, height: Int) {
        Log.d(
            TAG,
            "keyboard observer change isShow=" + isShowing + ", keyboardHeight=" + keyboardHeight
        )
        if (isShowing) {
            // Keeps the maximum so a smaller later report does not move the dialog down. Heights
            // of 600 and then 500 keep 600, and y becomes 600 plus 20 dp.
            keyboardHeight = Math.max(keyboardHeight, height)
            if (keyboardHeight > 0) {
                Log.d(TAG, "change dialog pos.")
                val attributes = dialog?.window?.attributes
                // With BOTTOM gravity, y is the offset up from the bottom edge, so the dialog sits
                // just above the keyboard at nearly full screen width.
                attributes?.gravity = Gravity.BOTTOM
                attributes?.width = ScreenUtils.getScreenWidth(requireContext()) - UI.dp2px(24)
                attributes?.y = keyboardHeight + UI.dp2px(20)
                dialog?.window?.attributes = attributes
            }
        } else if (isAdded) {
            dismiss()
        }
    }

    private fun showSoftInput2() {
        Log.d(TAG, "BleScreenDeviceConnectDialog showSoftInput")

        val inputMethodManager =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(inputView, 0)
    }

    private fun hideSoftInput() {
        Log.d(TAG, "BleScreenDeviceConnectDialog hideSoftInput")
        // Called from onDismiss, which can run after detach, when requireContext would throw.
        if (context == null) {
            return
        }
        val inputMethodManager =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            inputView?.windowToken,
            0
        )
        inputView?.clearFocus()
    }
}
