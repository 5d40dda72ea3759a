/*
 * Base for dialogs that inflate getLayoutId into a white rounded card inside a dimmed, transparent
 * window. The window's width, height, gravity, vertical offset and dim are read from open getters
 * in updateWindowLayout. updateWindowLayout runs in onStart and again on each configuration
 * change, so rotation re-sizes and moves the dialog. In portrait the card sits at the bottom,
 * raised 50dp; in landscape it is centered. Subclasses override getLayoutId or getLayoutId2 and
 * may handle clicks through onClick.
 */
package com.selsarix.miitee.dialog

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.miitee.util.UI
import com.tencent.trtc.screenshare.R

abstract class CommonDialogFragment : BaseDialogFragment(), View.OnClickListener {

    open fun getLayoutId(): Int = getLayoutId2()

    /**
     * The name most dialogs give their layout; getLayoutId hands on to it.
     */
    open fun getLayoutId2(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, getStyleResId())
    }

    /**
     * A subclass must override one of the two layout getters, since the default id 0 names no
     * layout to inflate.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundResource(R.drawable.shape_rectangle_corner_16_solid_white)
    }

    /**
     * By onStart the dialog's window exists, so its attributes can be applied here.
     */
    override fun onStart() {
        super.onStart()
        updateWindowLayout()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateWindowLayout()
    }

    protected open fun getStyleResId() = R.style.ImmerseDialog

    protected open fun getWindowWidth(): Int {
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape and portrait differ only in which screen width is used; the same margin is
            // subtracted from both.
            UI.dp2px(this, ScreenUtils.landscapeScreenWidth(requireContext()) - getHorizontalMargin())
        } else {
            UI.dp2px(this, ScreenUtils.screenWidth(requireContext()) - getHorizontalMargin())
        }
    }

    protected open fun getWindowHeight() = WindowManager.LayoutParams.WRAP_CONTENT

    protected open fun getGravity(): Int {
        return if (isLandscape()) Gravity.CENTER else Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }

    protected open fun getHorizontalMargin() = UI.dp(24)

    /**
     * With bottom gravity, y counts upward from the bottom edge, so in portrait the card sits 50dp
     * above the bottom; a centered landscape card gets 0.
     */
    protected open fun getVerticalOffset(): Int {
        return if (isLandscape()) 0 else UI.dp(50)
    }

    protected open fun getDimAmount(): Float {
        return 0.5f
    }

    fun isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    protected open fun updateWindowLayout() {
        dialog?.window?.run {
            // The attributes are assigned back to the window so it applies the changed values.
            attributes = attributes?.also {
                it.width = getWindowWidth()
                it.height = getWindowHeight()
                it.gravity = getGravity()
                it.y = getVerticalOffset()
            }
            setBackgroundDrawableResource(R.color.transparent)
            setDimAmount(getDimAmount())
        }
    }

    private val viewCache = mutableMapOf<Int, View>()

    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Empty by default; subclasses that set this fragment as a click listener override it.
     */
    override fun onClick(v: View?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
