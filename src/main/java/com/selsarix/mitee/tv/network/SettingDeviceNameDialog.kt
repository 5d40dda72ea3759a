/*
 * An open dialog fragment with the same behaviour as NetWorkDialog. It applies the ImmerseDialog
 * style and reads an optional ConnectStatus from its arguments. It prepares a repeating rotation
 * animation and sizes a transparent, half-dimmed, full-height window by orientation. Then it
 * inflates dialog_network. Because the class is open, subclasses can override getDialogWidth to
 * change the width. They then inherit the rest of the lifecycle handling unchanged.
 */
package com.selsarix.mitee.tv.network

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.selsarix.mitee.utils.ScreenMetrics
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.data.ConnectStatus

open class SettingDeviceNameDialog:DialogFragment() {

    /**
     * Created in onCreate. It rotates about the view's centre, 360 degrees per 2000 ms, and loops
     * without end.
     */
    private var loadingAnimation: RotateAnimation? = null
    /**
     * Null unless the arguments bundle holds a value under connectStatusKey.
     */
    private var connectStatus:ConnectStatus? = null
    /**
     * An empty lambda by default.
     */
    private var callback: (Int) -> Unit = {}
    private fun initLoadingAnimation() {
        loadingAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 2000
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }
    }

    /**
     * Subclasses may override this. The default picks the landscape width only for
     * ORIENTATION_LANDSCAPE and falls back to the portrait width otherwise. It needs an attached
     * context.
     */
    protected open fun getDialogWidth(): Int {
        val orientation = resources.configuration.orientation
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            ScreenMetrics.landscapeWidth(requireContext())
        } else {
            // 竖屏
            ScreenMetrics.portraitWidth(requireContext())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which is why it is applied in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
        arguments?.let {
            // A nullable cast, so an absent key gives null instead of throwing.
            connectStatus = it.getSerializable(connectStatusKey) as ConnectStatus?
        }

        initLoadingAnimation()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both backgrounds are made transparent, so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        // The attributes must be assigned back to the window for the dim, gravity, width and
        // height to take effect.
        val layoutParams = dialog?.window?.attributes
        layoutParams?.apply {
            dimAmount = 0.5f
            gravity = Gravity.CENTER
            // Example: landscape orientation uses ScreenMetrics.landscapeWidth as the window
            // width, while the height fills the screen.
            width = getDialogWidth()  // 使用动态宽度计算
            height = WindowManager.LayoutParams.MATCH_PARENT
        }

        dialog?.window?.attributes = layoutParams

        val view =  inflater.inflate(R.layout.dialog_network, container, true)


        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lookups rely on dialog_network containing these ids; a missing id makes the non-null
        // result fail.
        val connectStatusIcon = view.findViewById<ImageView>(R.id.connectStatus)
        val connectLoadingIcon = view.findViewById<ImageView>(R.id.connectLoading)
        val connectInfoText = view.findViewById<TextView>(R.id.connectInfo)

        val wifiName = view.findViewById<TextView>(R.id.wifi_name)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)

    }
    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * The arguments key for the ConnectStatus. It is the same string NetWorkDialog uses.
         */
        private val connectStatusKey = "key_connect_status"
    }
}
