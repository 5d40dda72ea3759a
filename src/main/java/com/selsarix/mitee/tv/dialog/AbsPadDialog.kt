/*
 * Base DialogFragment that subclasses extend by giving a layout, and that sizes and dims its
 * window, closes on outside touch and hides the soft keyboard when the window is touched while it
 * is showing. onStart applies the window layout, sets the started flag and attaches the keyboard
 * listener and touch handler, and onStop clears the flag. A lazily built LoadingDialog shows only
 * while started, and dismissDialog tears it down on the main thread. The show overrides turn a
 * second show of an added instance into a logged no-op.
 */
package com.selsarix.mitee.tv.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.selsarix.miitee.dialog.LoadingDialog
import com.selsarix.miitee.meeting.v2.view.KeyboardLayout
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.common.ScreenMetrics.DisplayUtils
import com.gyf.immersionbar.ImmersionBar
import com.tencent.trtc.screenshare.R

abstract class AbsPadDialog : DialogFragment() {
  var viewCache = mutableMapOf<Int, View>()
  private var loadingDialog: LoadingDialog? = null
  private var keyboardVisible = false
  private var started = false
  private val tagName = "MiteePad"


  /**
   * Called by the KeyboardLayout listener; only the visibility flag is kept, which
   * hideKeyboardOnTouch reads.
   */
  private fun onKeyboardChanged(e: Boolean, w: Int) {
    keyboardVisible = e
  }


  //view cache
  open fun clearViewCache() {
    viewCache.clear()
  }

  /**
   * Creates the loading dialog if needed and shows it when the fragment is started, then sets the
   * title; if not started, the title is set on a hidden dialog.
   */
  open fun setDialogTitle(title: String?) {
    ensureLoadingDialog()
    loadingDialog!!.setTitle(title)
  }

  //参数
  fun setStatusArgument(status: Int) {
    // Replaces the whole arguments bundle, so any earlier arguments are lost; the value sits under
    // the key "status".
    val bundle = Bundle()
    bundle.putInt("status", status)
    arguments = bundle
  }

  open fun dismissDialog() {
    // Off the main thread the dismissal is handed to ThreadUtils2.runOnMainThread instead of
    // touching the dialog directly.
    if (isMainThread()) {
      loadingDialog?.dismiss()
      loadingDialog = null
    } else {
      ThreadUtils2.runOnMainThread {
        dismissLoadingDialog()
      }
    }
  }

  private fun dismissLoadingDialog() {
    loadingDialog?.dismiss()
    loadingDialog = null
  }

  open fun getDialogHeight(): Int = ViewGroup.LayoutParams.MATCH_PARENT
  open fun getDialogWidth(): Int {
    return DisplayUtils.getScreenWidth(this.requireContext())
  }

  protected fun getLogTag(): String = tagName

  open fun isMainThread(): Boolean {
    return Looper.myLooper() == Looper.getMainLooper()
  }

  @LayoutRes
  abstract fun getLayoutRes(): Int
  open fun getBackgroundRes(): Int = R.color.transparent

  @StyleRes
  open fun getThemeRes(): Int = R.style.ImmerseDialog

  protected open fun applyWindowLayout() {
    val window = dialog?.window
    val attr = window?.attributes
    // Width and height come from the overridable getters, by default the screen width and
    // MATCH_PARENT, centred, with the background resource and half dimming applied.
    attr?.width = getDialogWidth()
    attr?.height = getDialogHeight()
    attr?.gravity = Gravity.CENTER
    window?.attributes = attr
    window?.setBackgroundDrawableResource(getBackgroundRes())
    window?.setDimAmount(0.5f)
  }

  open fun usesKeyboardListener():Boolean{
    return true
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NORMAL, getThemeRes())
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(getLayoutRes(), container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }

  override fun onDestroy() {
    super.onDestroy()
    ImmersionBar.destroy(this as Fragment)
  }

  override fun onStart() {
    super.onStart()
    started = true
    applyWindowLayout()
    //keyboard
    val content = dialog?.window?.decorView
    // The 1 by 1 KeyboardLayout is inserted at index 0 of the decor view, behind the content, and
    // only when the decor is a FrameLayout and the subclass keeps the listener on.
    if(content is FrameLayout && usesKeyboardListener()){
      val keyboardLayout= KeyboardLayout(this.requireContext())
      content.addView(keyboardLayout,0, FrameLayout.LayoutParams(1,1,Gravity.END))
      keyboardLayout.setKeyboardListener { e, w ->
        onKeyboardChanged(e, w)
      }
    }
    // Cancel when the overlay is touched
    dialog?.setCanceledOnTouchOutside(true)
    // Listening for touch events
    dialog?.window?.decorView?.setOnTouchListener { v, event ->
      hideKeyboardOnTouch(v, event)
    }
  }

  override fun onStop() {
    super.onStop()
    started = false
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // immersive status and navigation bars
    ImmersionBar.with(this).apply {
      statusBarDarkFont(false)
      keyboardEnable(true)
      init()
    }
  }

  open fun ensureLoadingDialog(){
    if (loadingDialog == null) {
      loadingDialog = LoadingDialog(context)
      loadingDialog!!.setCancelable(true)
      loadingDialog!!.setCanceledOnTouchOutside(false)
      loadingDialog!!.setOnCancelListener { dialog: DialogInterface ->
        dismissInterface(
          dialog
        )
      }
    }
    // started is true only between onStart and onStop, so a call made while stopped builds the
    // dialog but does not show it.
    if (started && !loadingDialog!!.isShowing) {
      loadingDialog!!.show()
    }
  }

  override fun show(manager: FragmentManager, tag: String?) {
    // Already added instances are not shown twice; the transaction variant returns -1 instead of a
    // back stack id.
    if (isAdded) {
      Log.d("Mitee", "${javaClass.simpleName} DialogFragment already added(showed.) $this")
      return
    }
    super.show(manager, tag)
  }

  override fun show(transaction: FragmentTransaction, tag: String?): Int {
    if (isAdded) {
      Log.d("Mitee", "DialogFragment already added(showed.) $this")
      return -1
    }
    return super.show(transaction, tag)
  }

  open fun hideKeyboard(v: View?) {
    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    try {
      imm.hideSoftInputFromWindow(v?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
      //hide cursor
      if (v is EditText) {
        v.clearFocus()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }


  /**
   * Returns false so the touch still reaches other handlers; the keyboard is hidden only if the
   * listener last reported it visible.
   */
  private fun hideKeyboardOnTouch(view: View?, motionEvent: MotionEvent?): Boolean {
    if (keyboardVisible) {
      hideKeyboard(view)
    }
    return false //do not interfere with other event processing
  }

  private fun dismissInterface(di: DialogInterface) {
    di.dismiss()
  }
}
