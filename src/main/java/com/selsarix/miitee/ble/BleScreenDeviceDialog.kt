/*
 * Shows a bottom-anchored dialog and hands the BLE screen-device list work to a BleListHelper
 * created in onCreate. The fragment lifecycle drives the helper: onViewCreated binds the inflated
 * view, onResume sets the context and starts it, onStop releases it, and both onDismiss and
 * onDestroy call doStop. The dialog is registered on the default EventBus from onCreate to
 * onDestroy, and a BleScreenDeviceDismissEvent or an EnterMeetingEvent posted in that window
 * closes it. Every activity result the fragment receives is passed on to the helper.
 */
package com.selsarix.miitee.ble

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.event.EnterMeetingEvent
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.miitee.util.UI
import com.tencent.trtc.screenshare.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BleScreenDeviceDialog : BaseDialogFragment() {
    /**
     * Set in onCreateView and read with !! in onViewCreated, which the fragment lifecycle runs
     * afterwards, so it is non-null there.
     */
    private var rootView: View? = null
    private var bleListHelper: BleListHelper? = null
    private val logTag = "MiteeBLE"

    /**
     * Passes every result to the helper whatever its requestCode, and leaves the matching to the
     * helper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        bleListHelper?.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleScreenDeviceDismissEvent(event: BleScreenDeviceDismissEvent) {
        Log.d(logTag, "BleScreenDeviceConnectDialog BleScreenDeviceDismissEvent")
        // dismiss() needs the fragment to be attached to a fragment manager, so an event that
        // arrives after detaching is ignored.
        if (isAdded) {
            dismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        Log.d(logTag, "BleScreenDeviceDialog onCancel")
        super.onCancel(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is built, which is why it sits in onCreate.
        this.setStyle(STYLE_NORMAL, R.style.ActionSheetDialogStyle)
        // Paired with unregister in onDestroy; EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this)
        bleListHelper = BleListHelper(this@BleScreenDeviceDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog already exists when onCreateView runs, so its window can be configured here
        // before the content view is attached.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        // The params are edited in place and then assigned back to the window, which is what makes
        // the window apply them.
        val lp: WindowManager.LayoutParams? = dialog?.window?.attributes
        lp?.gravity = Gravity.BOTTOM
        // With BOTTOM gravity, y is an offset measured upward from the bottom edge.
        lp?.y = UI.dp(50)
        lp?.width =
            UI.dp(this, (ScreenUtils.getScreenWidth(requireContext())) - UI.dp(24))
        lp?.height = UI.dp(183)

        dialog?.window?.attributes = lp
        // Inflated with a null parent, so the root's own layout params are dropped and the window
        // size set above decides the size.
        rootView = inflater.inflate(R.layout.ble_screen_device_dialog_layout, null, false)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // doStop is also called from onDismiss, so a dismissed dialog reaches it on both paths.
        bleListHelper?.doStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        Log.d(logTag, "BleScreenDeviceDialog onDismiss")
        super.onDismiss(dialog)

        bleListHelper?.doStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEnterMeetingEvent(event: EnterMeetingEvent) {
        Log.d(logTag, "BleScreenDeviceConnectDialog onEnterMeetingEvent")
        if (isAdded) {
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(logTag, "BleScreenDeviceDialog onResume")
        // The context is set again on each resume, before start uses it.
        bleListHelper?.setContext(context)
        bleListHelper?.start()
    }

    override fun onStart() {
        Log.d(logTag, "BleScreenDeviceDialog onStart")
        super.onStart()
    }

    override fun onStop() {
        Log.d(logTag, "BleScreenDeviceDialog onStop")
        super.onStop()
        // Releases what onResume started, so each time the dialog becomes visible again the helper
        // is started afresh.
        bleListHelper?.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // rootView is the same view that onCreateView returned, passed here as view.
        bleListHelper?.bindViews(rootView!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
