/*
 * About dialog showing the app's name and icon from AppConfig.AppInfo with a close button, 52
 * percent of the base width wide.
 */
package com.selsarix.mitee.tv.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.selsarix.mitee.AppConfig
import com.tencent.trtc.screenshare.R

import kotlin.math.roundToInt

//关于页面，显示应用名称和图标
class PadAboutDialog : AbsPadDialog() {
  private var titleView: TextView? = null
  private var iconView: ImageView? = null

  private var cachedViews = mutableMapOf<Int, View>()

  private fun onCloseClicked(v: View) {
    // Dismisses allowing state loss, so a click after state is saved does not throw.
    dismissAllowingStateLoss()
  }


  override fun getLayoutRes(): Int {
    return R.layout.pad_dialog_about
  }


  override fun getDialogWidth(): Int {
    // Example: a base width of 1920 gives 998.4, rounded to 998.
    return (super.getDialogWidth() * 0.52).roundToInt()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    titleView = view.findViewById(R.id.title)
    iconView = view.findViewById(R.id.icon)
    val close: View = view.findViewById(R.id.close)
    close.setOnClickListener(View.OnClickListener { v: View -> onCloseClicked(v) })
    titleView?.text = AppConfig.AppInfo.getAppName()
    iconView?.setImageResource(AppConfig.AppInfo.getAppIconRes())
  }

  /**
   * Base onDestroyView dispatches here, so this runs on every view destruction.
   */
  override fun clearViewCache() {
    cachedViews.clear()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }
}
