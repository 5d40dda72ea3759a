/*
 * Centred dialog of fixed size, 473 by 276 dp, with a styled "i know" button and a close icon,
 * both of which only dismiss it. onCreate sets the style, onCreateView sizes the window and
 * inflates the layout from getLayoutId, and onViewCreated sets the status bar, backgrounds and
 * click handlers. The direct_background view is highlighted only when AppConfig2 reports direct
 * mode and the device is not a TV.
 */
package com.selsarix.miitee.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.tv.utils.TvUtils
import com.gyf.immersionbar.ImmersionBar
import com.tencent.trtc.screenshare.R

class HowLookManagerPlatformDialog : BaseDialogFragment() {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate because setStyle has no effect once the dialog exists.
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dp sizes are converted to pixels, and the attributes are assigned back to the window
        // so the new size and gravity apply.
        val layoutParams = dialog?.window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.width = UI.dpToPxInt(473)
        layoutParams?.height = UI.dpToPxInt(276)
        // A transparent window background lets the drawable set on the root view in onViewCreated
        // define the dialog's visible shape.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.attributes = layoutParams
        return inflater.inflate(
            getLayoutId(),
            container,
            true
        )
    }

    @SuppressLint("MissingInflatedId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false)
        immersionBar.keyboardEnable(true)
        immersionBar.init()
        view.setBackgroundResource(R.drawable.bg_no_direct_scene)
        ButtonStyler.applyStyle(view.findViewById(R.id.i_know_btn))
        // Both conditions must hold; on a TV the highlight is never shown, even in direct mode.
        var showDirect =  AppConfig2.isDirectMode() && !TvUtils.isTv()

        view.findViewById<View>(R.id.direct_background).apply {
            if (showDirect) {
                setBackgroundResource(R.drawable.bg_current_direct_scene)
            }else {
                // Setting the background to null removes any background the layout gave this view,
                // so nothing is highlighted.
                background = null
            }
        }

        view.findViewById<View>(R.id.i_know_btn).setOnClickListener(this::onKnowClick)
        view.findViewById<View>(R.id.iv_close).setOnClickListener(this::onCloseClick)
    }

    fun onSetupDone() {
    }

    private fun onKnowClick(view:View) {
        // dismissAllowingStateLoss lets the dialog close even after the host's state has been
        // saved.
        dismissAllowingStateLoss()
    }

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    /**
     * Supplies the layout that onCreateView inflates.
     */
    fun getLayoutId(): Int {
        return R.layout.dialog_layout_how_look_manage_platform
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
