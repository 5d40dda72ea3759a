/*
 * Network screen that shows the bleCode from the last stored status and picks a QR image by
 * network availability and whether HttpConfig reports a release build. refreshData only stores the
 * status, and the code is drawn once in onViewCreated, so a status delivered later is not shown
 * until the view is created again.
 */
package com.selsarix.mitee.tv.main.scene

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selsarix.miitee.pad.scene.TVBaseFragment
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.data.ConnectStatus
import com.selsarix.mitee.tv.utils.NetworkUtils2

open class TvNetFragment : TVBaseFragment() {

    private var bleCodeView: TextView? = null
    private var qrImageView: ImageView? = null

    private var connectStatus: ConnectStatus? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_network
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bleCodeView = view.findViewById(R.id.ble_device_code)
        qrImageView = view.findViewById(R.id.un_network_qr)

        // connectStatus is null if refreshData has not run, and then the code view keeps its
        // layout content.
        connectStatus?.let { showBleCode(it) }
        // This picks one of four images: for an available network or an unavailable one, each in a
        // non-release or release variant. No image is set when the fragment has no context.
        context?.let {
            if (NetworkUtils2.isNetworkAvailable(it)) {
                if (!HttpConfig.getInstance().isRelease) {
                    Log.d(logTag, "qrImage is test")
                    qrImageView?.setImageResource(R.drawable.image_qrcode)
                } else {
                    Log.d(logTag, "qrImage is producation")
                    qrImageView?.setImageResource(R.drawable.image_producation_qrcode)
                }
            } else {
                if (!HttpConfig.getInstance().isRelease) {
                    Log.d(logTag, "qrImage is test 1")
                    qrImageView?.setImageResource(R.drawable.image_qrcode_first)
                } else {
                    Log.d(logTag, "qrImage is producation1")
                    qrImageView?.setImageResource(R.drawable.image_producation_qrcoce_first)
                }
            }
        }
    }

    private fun showBleCode(status: ConnectStatus) {
        val code = status.bleCode
        if (code != null) {
            val buffer = StringBuffer()
            // Each element is followed by three spaces, so a code "AB" becomes "A   B   ",
            // trailing spaces included. A null code leaves the view unchanged.
            code.forEachIndexed { index, s ->
                buffer.append("${code[index]}   ")
            }
            bleCodeView?.text = buffer.toString()
        }
    }

    override fun refreshData(status: ConnectStatus?) {
        connectStatus = status
    }

}
