/*
 * Shows a pad-sized dialog for connecting to a meeting, either by a scanned code or by a typed id.
 * onViewCreated wires the close button and the input layout's callback. When scanCode is set, the
 * callback hands off to MiteeScanDialogFragment.inviteDevice. Otherwise connectByMitteeId checks
 * the network and the id, then passes the id to MainMiteeHelper with join and create callbacks.
 * Both callbacks either show an error in the input layout or dismiss the dialog, then clear the
 * helper, which onDestroy also clears.
 */
package com.selsarix.miitee.pad.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.fragment.MiteeScanDialogFragment
import com.selsarix.miitee.homepage.MainMiteeHelper
import com.selsarix.miitee.pad.InputMiiteeIdLayout
import com.selsarix.miitee.util.NetworkUtils2
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.mitee.create.CreateMeetingCallback
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.join.JoinMeetingCallback
import com.selsarix.mitee.tv.dialog.AbsPadDialog
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConnectMiiteeDialog : AbsPadDialog() {

    /**
     * Public and never assigned in this class; a non-null value switches the connect action from
     * the typed-id path to the invite path.
     */
    var scanCode: String? = null
    var password: String? = null
    private var inputLayout: InputMiiteeIdLayout? = null
    private var helper: MainMiteeHelper? = null

    override fun getLayoutRes(): Int {
        return R.layout.dialog_pad_connect_mittee
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getDialogWidth(): Int {
        // Uses 52% of the base width, rounded; for example, a base of 1000 px gives 520 px.
        return (super.getDialogWidth() * 0.52).roundToInt()
    }

    override fun onDestroy() {
        helper?.clearHelpers()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            onCancelClick(it)
        }

        // Created anew for each view; onDestroy calls clearHelpers on it.
        helper = MainMiteeHelper(requireContext())

        inputLayout = view.findViewById(R.id.createNewMeetingLayout)
        inputLayout?.setConnectText(getString(R.string.connect_screen))
        inputLayout?.setCallback {
            // With a scanned code the scan dialog takes over; otherwise connect by the typed id
            val code = scanCode
            if (code != null) {
                hideKeyboard(inputLayout)
                ThreadUtils.runOnUiThread {
                    // Passes the typed text as the third argument and an empty string as the
                    // fourth.
                    MiteeScanDialogFragment.inviteDevice(
                        password,
                        scanCode,
                        inputLayout?.getInputText(),
                        "",
                        this@ConnectMiiteeDialog
                    )
                }
            } else {
                connectByMitteeId(inputLayout?.getInputText())
            }
        }
        // Posted to the view's queue with a 10 ms delay, so the field is emptied after the current
        // setup pass finishes.
        inputLayout?.postDelayed({
            clearInputText()
        }, 10)
    }

    private fun onCancelClick(v: View?) {
        dismissAllowingStateLoss()
    }

    /**
     * 主动发起加入会议请求的入口
     * @param id
     */
    private fun connectByMitteeId(id: String?) {
        // When offline, only a toast is shown, and neither the helper nor the input layout is
        // touched.
        if (!NetworkUtils2.isNetworkAvailable(requireContext())) {
            ToastHelper.getInstance().showToast(getString(R.string.tv_no_network))
            return
        }
        if (helper?.isValidMiteeId(id) == true) {
            // Clears the title before handing the id to the helper.
            setDialogTitle("")
            helper?.onMiiteeIDInput(id, object : JoinMeetingCallback {
                override fun onJoinMeetingStart() {
                }

                override fun onJoinMeetingFail(code: Int, msg: String?) {
                }

                override fun onJoinMeetingEnd(success: Boolean, failReason: String) {
                    // Views are updated inside a Main-dispatched coroutine bound to the dialog's
                    // lifecycle, so the update is skipped once that lifecycle has ended.
                    lifecycleScope.launch(Dispatchers.Main) {
                        dismissDialog()

                        if (!success) {
                            inputLayout?.setErrorText(failReason)
                        } else {
                            dismissAllowingStateLoss()
                            inputLayout?.resetErrorState()
                            hideKeyboard(inputLayout?.getEditText())
                        }
                    }

                    // Runs right away, outside the coroutine, so it can happen before the UI
                    // update above.
                    helper?.clearHelpers()
                }
            }, object : CreateMeetingCallback {
                override fun onCreateMeetingStart() {

                }

                override fun onCreateMeetingEnd(success: Boolean) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        dismissDialog()

                        if (!success) {
                            // A failed create always shows the generic retry text, since this
                            // callback gets no reason.
                            inputLayout?.setErrorText(getString(R.string.miitee_id_error_do_retry))
                        } else {
                            inputLayout?.resetErrorState()
                            hideKeyboard(inputLayout?.getEditText())
                            dismissAllowingStateLoss()
                        }
                    }
                    helper?.clearHelpers()
                }
            })
        } else {
            // An invalid id only sets the error text; the helper is never called.
            inputLayout?.setErrorText(getString(R.string.miitee_id_error_do_retry))
        }
    }

    private fun clearInputText() {
        // Empties the edit text without resetting the layout's error state.
        inputLayout?.getEditText()?.setText("")
    }
}
