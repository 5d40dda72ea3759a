/*
 * Dialog that shows a device name passed in the "name" argument and closes when the OK button is
 * pressed. onCreate reads the argument, onViewCreated puts it into the device_name view and wires
 * the button, and the layout comes from the getLayoutId2 override.
 */
package com.selsarix.miitee.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tencent.trtc.screenshare.R

class DeviceInfoDialog : CommonDialogFragment() {

    private val viewCache2: MutableMap<Int, View> = mutableMapOf()

    private var name: String? = ""
    private var onConfirmCallback: () -> Unit = {}

    private var nameView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the argument is missing, getString returns null and the TextView shows empty
            // text.
            name = it.getString("name")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nameView = view.findViewById(R.id.device_name)
        nameView?.text = name
        view.findViewById<View>(R.id.dialog_ok).setOnClickListener(this::onConfirmClick)
    }

    private fun onConfirmClick(view: View) {
        // The callback runs before dismissal, while the dialog is still attached.
        onConfirmCallback()
        // Dismissal still goes ahead even after the host's state has been saved.
        dismissAllowingStateLoss()
    }

    override fun clearViewCache() {
        viewCache2.clear()
    }

    override fun getLayoutId2(): Int {
        return R.layout.device_info_dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object
}
