/*
 * Base for phone dialogs: it shows the subclass layout in a transparent, title-less window,
 * centered by default, whose width is the screen width less a margin, passed through UI.dp2px.
 * onCreate picks the window style from getFadeStyle. onCreateView sets up the window and then
 * inflates getLayoutId. The inflated view is stored through setContentView, and onCreateView
 * returns it through getContentView, so overriding either pair changes what is shown. Subclasses
 * adjust gravity, margin or style by overriding the open getters.
 */
package com.selsarix.miitee.component

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.component.BaseDialogFragment
import com.selsarix.mitee.display.ScreenMetrics
import com.tencent.trtc.screenshare.R

/**使用在手机端, 为了弹窗居中*/
abstract class BaseMobileDialogFragment : BaseDialogFragment() {

    private var contentView: View? = null
    open fun setContentView(contentView: View?) {
        this.contentView = contentView
    }

    open fun getFadeStyle() = FADE_STYLE
    open fun getContentView() = contentView
    abstract fun getLayoutId(): Int
    open fun getGravity() = Gravity.CENTER
    open fun getDialogMargin() = UI.dp(24)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the value 2 selects the fade animation; for example, getFadeStyle overridden to
        // return 1 gives ActionSheetDialogStyle.
        val fadeStyleResId = if (getFadeStyle() == FADE_STYLE) R.style.DialogFadeAnimation else R.style.ActionSheetDialogStyle
        setStyle(STYLE_NORMAL, fadeStyleResId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature has to be requested before content is put into the window, so it is
        // done here, before the layout is inflated and handed back.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val windowParams = dialog?.window?.attributes
        if (windowParams != null) {
            windowParams.gravity = getGravity()
            windowParams.width = UI.dp2px(this, ScreenMetrics.screenWidth(requireContext()) - getDialogMargin())
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog?.window?.attributes = windowParams
        }
        // The layout is inflated with no parent, so its root layout params are dropped, and the
        // window width set above decides the size.
        setContentView(inflater.inflate(getLayoutId(), null, false))
        return getContentView()
    }

    private val viewCache = mutableMapOf<Int, View>()

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        private const val FADE_STYLE = 2
    }
}
