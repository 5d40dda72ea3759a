/*
 * Shows a device name and a close button. refreshData stores the name and applies it at once or
 * when the view is created, and the close button calls clickCallback with bindScreenType and
 * action 3.
 */
package com.selsarix.miitee.pad.scene

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tencent.trtc.screenshare.R

class PadBindOfflineFragment : PadBaseFragment(), View.OnClickListener {

    private var closeButton: ImageView? = null

    private var deviceNameView: TextView? = null

    private var deviceName: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_bind_offline
    }

    override fun refreshData(tag: String?) {
        Log.d(logTag, "refreshData : $tag")
        deviceName = tag
        if (isAdded) {
            // A null name is skipped, so the old text stays. Before onViewCreated, deviceNameView
            // is null, so onViewCreated applies the stored name instead.
            deviceNameView?.text = deviceName ?: return
        }
    }

    override fun onClick(v: View?) {
        if (v == closeButton) {
            clickCallback?.invoke(bindScreenType, 3)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeButton = view.findViewById(R.id.exitBindBtn)
        deviceNameView = view.findViewById(R.id.device_name)

        closeButton?.setOnClickListener(this)
        deviceName ?: return
        deviceNameView?.text = deviceName
    }
}
