/*
 * Pad screen with a device name and four buttons. Each button calls clickCallback with action 2
 * and a page code: connectBtn sends connectMiiteeType, exitBindBtn sends bindScreenType,
 * connectScreenBtn sends connectScreenType and whiteBoardBtn sends whiteBoardType. refreshData
 * keeps the device name and writes it right away if the view exists, and onViewCreated writes the
 * stored name when the view appears.
 */
package com.selsarix.miitee.pad.scene

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tencent.trtc.screenshare.R

class PadBindOnlineFragment : PadBaseFragment(), View.OnClickListener {

    private var deviceNameView: TextView? = null

    private var deviceName: String? = null

    private var connectButton: View? = null

    private var backButton: ImageView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_bind_online
    }

    override fun refreshData(tag: String?) {
        Log.d(logTag, "refreshData : $tag")
        deviceName = tag
        if (isAdded && deviceName != null) {
            deviceNameView?.text = deviceName ?: return
        }
    }

    override fun onClick(view: View?) {
        if (view == connectButton) {
            clickCallback?.invoke(connectMiiteeType, 2)
        } else if (view == backButton) {
            clickCallback?.invoke(bindScreenType, 2)
        } else if (view?.id == R.id.connectScreenBtn) {
            clickCallback?.invoke(connectScreenType, 2)
        } else if (view?.id == R.id.whiteBoardBtn) {
            clickCallback?.invoke(whiteBoardType, 2)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        connectButton = view.findViewById(R.id.connectBtn)
        deviceNameView = view.findViewById(R.id.device_name)
        backButton = view.findViewById(R.id.exitBindBtn)

        connectButton?.setOnClickListener(this)
        backButton?.setOnClickListener(this)
        // The safe call skips wiring when the layout lacks the id, since findViewById then returns
        // null.
        view.findViewById<View>(R.id.connectScreenBtn)?.setOnClickListener(this)
        view.findViewById<View>(R.id.whiteBoardBtn)?.setOnClickListener(this)
        deviceName ?: return
        deviceNameView?.text = deviceName
    }
}
