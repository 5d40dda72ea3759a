/*
 * Pad screen whose buttons open a bind-screen dialog, clear PadBindManager and switch to
 * MiteeTVActivity, or send bindScreenType with action 1 through clickCallback. The connect-screen
 * button is hidden as soon as its view is created, so its dialog path only runs if other code
 * makes the button visible again.
 */
package com.selsarix.miitee.pad.scene

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selsarix.miitee.pad.PadBindManager
import com.selsarix.miitee.pad.dialog.BindScreenDialog
import com.selsarix.miitee.pad.dialog.ConnectMiiteeDialog
import com.selsarix.mitee.tv.MiteeTVActivity
import com.tencent.trtc.screenshare.R

class PadUnbindFragment : PadBaseFragment(), View.OnClickListener {

    private var bindScreenDialog: BindScreenDialog? = null
    private var connectMiiteeDialog: ConnectMiiteeDialog? = null
    private var bindScreenButton: TextView? = null
    private var exitButton: TextView? = null

    private var connectScreenButton: View? = null

    private var backButton: ImageView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_unbind
    }

    override fun onClick(view: View?) {
        Log.d(logTag, "onClick $view")
        if (view == bindScreenButton) {
            // Each dialog is created on first use and kept, so later clicks show the same instance
            // through childFragmentManager.
            if (bindScreenDialog == null) bindScreenDialog = BindScreenDialog()
            bindScreenDialog?.show(childFragmentManager, "bind screen")
        } else if (view == exitButton) {
            // Binding state is cleared before the TV activity starts and this host activity
            // finishes. requireContext and requireActivity throw if the fragment is detached.
            PadBindManager.clear()
            requireContext().let { MiteeTVActivity.start(it) }
            requireActivity().finish()
        } else if (view == connectScreenButton) {
            if (connectMiiteeDialog == null) {
                connectMiiteeDialog = ConnectMiiteeDialog()
            }
            connectMiiteeDialog?.show(childFragmentManager, "connect screen")
        } else if (view == backButton) {
            clickCallback?.invoke(bindScreenType, 1)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindScreenButton = view.findViewById(R.id.bindScreenBtn)
        exitButton = view.findViewById(R.id.exitBtn)
        backButton = view.findViewById(R.id.exitBindBtn)
        connectScreenButton = view.findViewById(R.id.connectScreenBtn)
        // It is hidden with GONE, so the listener set below cannot fire until something shows the
        // button again.
        connectScreenButton?.visibility = View.GONE

        bindScreenButton?.setOnClickListener(this)
        exitButton?.setOnClickListener(this)
        backButton?.setOnClickListener(this)
        connectScreenButton?.setOnClickListener(this)
    }
}
