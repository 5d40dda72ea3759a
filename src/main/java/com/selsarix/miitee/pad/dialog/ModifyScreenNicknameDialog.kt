/*
 * Shows a pad dialog for renaming a screen. It reads the current nickname and an id from its
 * argument Bundle, prefills an input, and keeps a clear icon and a submit button in step with
 * whether the input is empty. On submit it hides the keyboard, then on an IO coroutine requests a
 * certificate for the id and, if that succeeds, sends the certificate's update token with the
 * typed name to a modify call. On success it returns to the main thread, runs the callback, posts
 * a PadModifyNickNameEvent and closes the dialog. A failed step or an exception instead shows the
 * failure toast and refocuses the input.
 */
package com.selsarix.miitee.pad.dialog

import com.selsarix.miitee.R
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.selsarix.miitee.pad.event.PadModifyNickNameEvent
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.tv.dialog.AbsPadDialog
import com.selsarix.mitee.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import kotlin.math.roundToInt

class ModifyScreenNicknameDialog : AbsPadDialog() {

    companion object Companion {
        /**
         * Bundle keys that onCreate reads, so callers must store the nickname and id under these
         * same keys.
         */
        val nickNameKey = "nick_name"
        val miiteeIdKey = "miitee_id"
        fun newInstance(bundle: Bundle): ModifyScreenNicknameDialog {
            val fragment = ModifyScreenNicknameDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var nameInput: EditText? = null
    private var submitButton: TextView? = null
    private var miiteeId: String? = null
    private var nickName: String? = null
    private var clearButton: ImageView? = null
    /**
     * Narrows the base dialog width to 52 percent, rounded to the nearest pixel; a base of 1000
     * pixels gives 520.
     */
    override fun getDialogWidth(): Int =
        (super.getDialogWidth() * 0.52).roundToInt()

    /**
     * Receives the submitted name on the main thread after both server calls succeed; it defaults
     * to a no-op, so invoking it unset does nothing.
     */
    var callback: (String?) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if no arguments were set, so the dialog must be created with a Bundle,
        // as newInstance does.
        val arguments = arguments as Bundle
        miiteeId = arguments.getString(miiteeIdKey)
        nickName = arguments.getString(nickNameKey)
    }

     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
        nameInput = view.findViewById(R.id.ageEdit)
        submitButton = view.findViewById(R.id.tvAddConfirm)
        clearButton = view.findViewById(R.id.mIdClean)
        // The text watcher is attached further down, so this setText does not run it and the clear
        // icon keeps its layout visibility. A prefilled name starts with submit enabled and the
        // keyboard raised; otherwise the layout's initial state stands.
        if (nickName != null) {
            nameInput?.setText(nickName)
            nameInput?.setBackgroundResource(R.drawable.bg_input_idle)
            submitButton?.setBackgroundResource(R.drawable.btn_blue)
            submitButton?.isEnabled = true
            nameInput?.requestFocus()
            submitButton?.setTextColor(Color.parseColor("#ffffffff"))
            showSoftInput3()
        }

        // Emptying the input puts the icon, background and button into the same disabled state the
        // watcher uses for empty text.
        clearButton?.setOnClickListener {
            nameInput?.setText("")
            clearButton?.visibility = View.GONE
            nameInput?.setBackgroundResource(R.drawable.bg_input_idle)
            submitButton?.setBackgroundResource(R.drawable.btn_grey)
            submitButton?.isEnabled = false
            submitButton?.setTextColor(Color.parseColor("#4d000000"))
        }
        nameInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Non-empty text enables submitting and a length of zero disables it, so button
                // state tracks the input as the user types.
                if (s?.length!! > 0) {
                    // Only switch to the enabled state when coming from the empty state
                    if (clearButton?.visibility == View.GONE) {
                        clearButton?.visibility = View.VISIBLE
                        nameInput?.setBackgroundResource(R.drawable.bg_input_idle)
                        submitButton?.setBackgroundResource(R.drawable.btn_blue)
                        submitButton?.isEnabled = true
                        submitButton?.setTextColor(Color.parseColor("#ffffffff"))
                    }
                } else {
                    clearButton?.visibility = View.GONE
                    nameInput?.setBackgroundResource(R.drawable.bg_input_idle)
                    submitButton?.setBackgroundResource(R.drawable.btn_grey)
                    submitButton?.isEnabled = false
                    submitButton?.setTextColor(Color.parseColor("#4d000000"))
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        submitButton?.setOnClickListener {
            hideSoftInput()
            // Without an id nothing is sent, although the keyboard has already been hidden above.
            if (miiteeId != null) {
                setDialogTitle("")
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                    // The modify request needs the certificate's update_token, so the two calls
                    // must run in this order; a null service or an unsuccessful result takes the
                    // failure branch.
                    val result = ApiFactory.getService(HttpConfig2.DEVICE_API)
                        ?.getScreenCertificate(UserManager.getUserInfo()?.access_token, miiteeId)
                    if (result != null && result.isSuccess()) {
                        val result2 = ApiFactory.getService(HttpConfig2.DEVICE_API)
                            ?.modifyScreen(UserManager.getUserInfo()?.access_token, result.data?.update_token, nameInput?.text?.toString())
                        if (result2 != null && result2.isSuccess()) {
                            // The callback, the event and all view changes are posted back to the
                            // main thread.
                            GlobalScope.launch(Dispatchers.Main) {
                                callback.invoke(nameInput?.text?.toString())
                                EventBus.getDefault().post(PadModifyNickNameEvent().also { it.nickname = nameInput?.text?.toString() })
                                dismissDialog()
                                // getString needs an attached fragment, so the success toast and
                                // dismiss run only while it is still added.
                                if (isAdded) {
                                    ToastHelper.getInstance().showToast(getString(R.string.pad_modify_success))
                                    dismiss()
                                }
                            }
                        } else {
                            GlobalScope.launch(Dispatchers.Main) {
                                dismissDialog()
                                ToastHelper.getInstance().showToast("修改失败，请重新修改")
                                nameInput?.requestFocus()
                            }

                        }
                    } else {
                        GlobalScope.launch(Dispatchers.Main) {
                            dismissDialog()
                            ToastHelper.getInstance().showToast("修改失败，请重新修改")
                            nameInput?.requestFocus()
                        }

                    }
                    } catch (e: Exception) {
                        GlobalScope.launch(Dispatchers.Main) {
                            dismissDialog()
                            ToastHelper.getInstance().showToast("修改失败，请重新修改")
                            nameInput?.requestFocus()
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the keyboard for the input and drops its focus; it does nothing when the fragment has
     * no context.
     */
    private fun hideSoftInput() {
        Log.d(getLogTag(), "BleScreenDeviceConnectDialog hideSoftInput")
        if (context != null) {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(nameInput?.windowToken, 0) //强制隐藏键盘
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            nameInput?.clearFocus()
        }
    }

    /**
     * Called only when a nickname was prefilled; requireContext throws if the fragment is not
     * attached.
     */
    private fun showSoftInput3() {
        Log.d(getLogTag(), "BleScreenDeviceConnectDialog showSoftInput")
        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(nameInput, 0)
    }

    override fun getLayoutRes(): Int {
        return R.layout.pad_dialog_modify_nick_name
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
