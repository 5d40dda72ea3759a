/*
 * Dialog fragment that asks for a new name, prefilled from setRenameHint, and reports the outcome
 * through RenameDialogListener. onViewCreated binds the views and wires their listeners, and then
 * onStart sets the starting state once per view: confirm is disabled, the clear icon is hidden,
 * and the hint is put into the field. Setting the hint fires the text watcher, which enables
 * confirm and shows the clear icon only while the field is non-empty. Every dismissal path tells
 * the listener, and the button clicks also pass it the typed text.
 */
package com.selsarix.miitee.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.selsarix.miitee.R

class RenameDialog : BaseDialogFragment() {

    companion object {
        const val TAG = "SmartBrowserRenameDialog"
    }

    private lateinit var editText: EditText
    private var renameHint: String? = null
    /**
     * Records whether onStart has already set up the current view; onViewCreated resets it.
     */
    private var hintApplied = false
    private lateinit var ivClear: ImageView
    private lateinit var btnCancel: Button
    private lateinit var btnConfirm: Button
    private var listener: RenameDialogListener? = null

    interface RenameDialogListener {
        fun onBtnClick(isRightBtn: Boolean, edittextStr: String)
        fun onRenameDialogDismiss()
    }

    fun setRenameDialogListener(listener: RenameDialogListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogActivity);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.dialog_rename, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        editText = view.findViewById(R.id.edittext)
        ivClear = view.findViewById(R.id.iv_clear)
        btnCancel = view.findViewById(R.id.btn_cancel)
        btnConfirm = view.findViewById(R.id.btn_confirm)
        // A reused instance gets a new view on each show, so the hint is applied once per view.
        hintApplied = false

        initView()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again each time the dialog comes back to the foreground, and this guard
        // stops it from replacing text the user has typed.
        if (hintApplied) return
        hintApplied = true
        ivClear.visibility = View.GONE
        // Confirm is disabled first because setText below fires afterTextChanged, which re-enables
        // it for a non-empty hint; a null or empty hint leaves it disabled.
        btnConfirm.isEnabled = false
        btnConfirm.setTextColor(resources.getColor(R.color.c_188cff_alpha30))
        if (this::editText.isInitialized && renameHint != null) {
            editText.setText(renameHint)
        }
    }

    /**
     * The hint is only shown if it is set before onStart runs for the current view; a later call
     * is stored but not displayed until a new view is created.
     */
    fun setRenameHint(fileName: String?) {
        renameHint = fileName
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling, for example with a back press, is reported to the listener in the same way
        // as the dismiss overrides.
        listener?.onRenameDialogDismiss()
    }

    override fun dismiss() {
        super.dismiss()
        listener?.onRenameDialogDismiss()
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        listener?.onRenameDialogDismiss()
    }

    private fun initView() {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // TextUtils.isEmpty treats null and zero length as empty, so text made only of
                // spaces still counts as a name and enables confirm.
                if (TextUtils.isEmpty(s)) {
                    btnConfirm.isEnabled = false
                    btnConfirm.setTextColor(resources.getColor(R.color.c_188cff_alpha30))
                    ivClear.visibility = View.GONE
                } else {
                    btnConfirm.isEnabled = true
                    btnConfirm.setTextColor(resources.getColor(R.color.c_188cff))
                    ivClear.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        ivClear.setOnClickListener {
            // Clearing fires afterTextChanged with empty text, which disables confirm and hides
            // this icon again.
            editText.text.clear()
        }

        btnCancel.setOnClickListener {
            // dismiss() has already called onRenameDialogDismiss, so the listener gets the dismiss
            // callback before onBtnClick.
            dismiss()
            listener?.onBtnClick(false, editText.text.toString())
        }

        btnConfirm.setOnClickListener {
            dismiss()
            // The text is passed as typed, without trimming.
            listener?.onBtnClick(true, editText.text.toString())
        }
    }
}
