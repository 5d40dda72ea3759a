/*
 * Shows Wi-Fi connection progress for a ConnectStatus: the Wi-Fi name, a status icon, a message
 * and a spinning loading icon. refreshData stores the latest status and draws it only when the
 * view exists. onViewCreated binds the views, builds the rotation and draws the stored status, so
 * a status given before the view appears is not lost.
 */
package com.selsarix.miitee.pad.scene

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.data.ConnectStatus

class TvConnectStatusFragment : TVBaseFragment() {

    private var statusIcon: ImageView? = null
    private var loadingIcon: ImageView? = null
    private var statusText: TextView? = null

    private var wifiNameText: TextView? = null

    private var rotateAnimation: RotateAnimation? = null

    private var connectStatus: ConnectStatus? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_connect_status
    }

    /**
     * Stores the status and shows it at once if the view is on screen; otherwise it is shown
     * when the view is next created.
     */
    override fun refreshData(tag: ConnectStatus?) {
        connectStatus = tag
        if (view != null) {
            updateStatus(tag)
        }
    }

    private fun updateStatus(tag: ConnectStatus?) {
        tag ?: return
        // The Wi-Fi name is set for every non-null status, even one whose status value matches no
        // branch below.
        wifiNameText?.text = String.format(getString(R.string.string_wifi_name), tag.ssid)
        // Status values other than -1, 1 and 2 leave the icon, message and loader as they were.
        when (tag.status) {
            -1 -> {
                statusIcon?.setImageResource(R.drawable.image_net_failure)
                loadingIcon?.visibility = View.GONE
                // errorCode 1 shows a fixed literal message; any other code uses the
                // connect-failure string resource.
                if (tag.errorCode == 1) {
                    statusText?.text = "Wi-Fi密码错误，请重试"
                } else {
                    statusText?.text = getString(R.string.string_connect_failure)
                }
                loadingIcon?.clearAnimation()
            }

            1 -> {
                statusIcon?.setImageResource(R.drawable.image_net_signal)
                loadingIcon?.visibility = View.VISIBLE
                statusText?.text = getString(R.string.string_connecting)
                // The loader stays visible and rotating until a -1 or 2 status hides it and clears
                // the animation.
                loadingIcon?.startAnimation(rotateAnimation)
            }

            2 -> {
                statusIcon?.setImageResource(R.drawable.image_net_success)
                loadingIcon?.visibility = View.GONE
                statusText?.text = getString(R.string.string_connect_success)
                loadingIcon?.clearAnimation()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusIcon = view.findViewById(R.id.connectStatus)
        loadingIcon = view.findViewById(R.id.connectLoading)
        statusText = view.findViewById(R.id.connectInfo)
        wifiNameText = view.findViewById(R.id.wifi_name)
        // The animation is built before updateStatus so that a stored status of 1 starts a real
        // animation; each new view gets a fresh one.
        initRotateAnimation()
        updateStatus(connectStatus)
    }


    private fun initRotateAnimation() {
        rotateAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 2000L
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }
    }
}
