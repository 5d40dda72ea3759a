/*
 * Shows a one-time content tip as a dimmed, full-height dialog pinned to the bottom of the screen,
 * with its width taken from ScreenUtils for the current orientation. onCreate sets the dialog
 * style, onCreateView sizes the window and inflates the layout, and onViewCreated sets up the
 * status bar and wires the clicks. Tapping the root layout or the "i know" button takes one shared
 * path: it records "key_content_tips" as true in PrefsUtils, calls onDismissCallback with 0 and
 * dismisses the dialog.
 */
package com.selsarix.miitee.dialog

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.mitee.user.utils.PrefsUtils
import com.gyf.immersionbar.ImmersionBar
import com.tencent.trtc.screenshare.R

class ContentTipsDialog : BaseDialogFragment() {

    private var rootLayout: ConstraintLayout? = null
    private var closeImage: ImageView? = null
    private var bottomLayout: ConstraintLayout? = null

    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    private var onDismissCallback: (Int) -> Unit = {}

    /**
     * Reads the orientation each time it is called, so the width matches whichever orientation is
     * current when onCreateView runs.
     */
    private fun getDialogWidth(): Int {
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenUtils.getLandscapeWidth(requireContext())
        }else {
            ScreenUtils.getPortraitWidth(requireContext())
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if it is called before the Fragment builds its dialog, which
        // is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window and decor view are made transparent so that only the inflated layout's own
        // background is visible over the dimmed screen.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        // The attributes are edited on a local copy and then assigned back to the window so the
        // new values are applied: content behind is dimmed to half, and the height fills the
        // screen from the bottom.
        val layoutParams = dialog?.window?.attributes
        layoutParams?.dimAmount = 0.5f
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = getDialogWidth()
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = layoutParams

        return inflater.inflate(R.layout.dialog_layout_content_tips_2, container, true)
    }

    @SuppressLint("MissingInflatedId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets light status-bar icons and lets ImmersionBar adjust the layout when the keyboard
        // appears.
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false)
        immersionBar.keyboardEnable(true)
        immersionBar.init()

        rootLayout = view?.findViewById(R.id.rootLayout)
        closeImage = view?.findViewById(R.id.close_image)
        bottomLayout = view?.findViewById(R.id.bottom_layout)

        // The root layout covers the whole dialog, so any tap that no child consumes counts as
        // acknowledging the tip.
        rootLayout?.setOnClickListener(this::onRootClick)
        view.findViewById<View>(R.id.i_know_btn).setOnClickListener(this::onCloseClick)
        closeImage?.setOnClickListener(this::onImageClick)
        bottomLayout?.setOnClickListener(this::onBottomClick)

        // A touch outside the window cancels the dialog without going through onRootClick, so the
        // preference flag is not written in that case.
        dialog?.setCanceledOnTouchOutside(true)
    }

    // Consumes the click so it does not reach the root layout.
    private fun onImageClick(view: View) {
    }

    // Consumes the click so it does not reach the root layout.
    private fun onBottomClick(view: View) {
    }

    private fun onRootClick(view: View) {
        // The flag is saved before dismiss so the tip counts as seen even if the dialog is torn
        // down right after.
        PrefsUtils.putBoolean(context, "key_content_tips", true)
        onDismissCallback(0)
        dismiss()
    }

    private fun onCloseClick(view: View) {
        // Same steps as onRootClick: save the flag, report code 0, then dismiss.
        PrefsUtils.putBoolean(context, "key_content_tips", true)
        onDismissCallback(0)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object
}
