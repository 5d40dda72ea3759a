/*
 * A settings dialog that shows whether the pad is bound to a screen and, on tap, opens an about
 * dialog or one of two bind dialogs. The bound flag is set only through setStatus, either from the
 * "status" argument in onCreate or by an outside caller. updateStatusViews turns that flag into
 * the status title, detail text and bind row visibility. It runs in onViewCreated, again in
 * onResume, and from setStatus while the fragment is added. Child dialogs are created lazily on
 * first tap and the same instance is reused afterwards.
 */
package com.selsarix.mitee.tv.dialog

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.selsarix.miitee.pad.PadBindManager
import com.selsarix.miitee.pad.dialog.BindScreenDialog
import com.selsarix.miitee.pad.dialog.BindScreenInfoDialog
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.R
import kotlin.math.roundToInt

/**
 * 设置
 */
class PadSettingsDialog : AbsPadDialog(), View.OnClickListener {

    private var aboutDialog: PadAboutDialog? = null
    private var bindScreenDialog: BindScreenDialog? = null
    private var bindScreenInfoDialog: BindScreenInfoDialog? = null

    private var aboutIcon: View? = null
    private var statusTitle: TextView? = null
    private var statusText: TextView? = null
    private var versionText: TextView? = null
    private var aboutRow: View? = null
    private var bindRow: View? = null
    private var bound = false

    override fun getLayoutRes(): Int = R.layout.dialog_pad_settings

    override fun getDialogWidth(): Int {
        // The dialog takes 52% of the base width, rounded to the nearest pixel; a base of 1000
        // gives 520.
        return (super.getDialogWidth() * 0.52).roundToInt()
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        v.findViewById<View>(R.id.close_btn).setOnClickListener { onCloseClick(this, it) }
        statusTitle = v.findViewById(R.id.status_title)
        statusText = v.findViewById(R.id.status_text)
        bindRow = v.findViewById(R.id.status_bind_row)
        aboutIcon = v.findViewById(R.id.about_icon)
        versionText = v.findViewById(R.id.version_tv)
        aboutRow = v.findViewById(R.id.about_row)
        aboutIcon?.setOnClickListener(this)
        versionText?.setOnClickListener(this)
        aboutRow?.setOnClickListener(this)
        statusTitle?.setOnClickListener(this)
        statusText?.setOnClickListener(this)
        bindRow?.setOnClickListener(this)
        versionText?.text = AppConfig.AppInfo.getVersionName()
        updateStatusViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the flag so the instance holds no stale binding state if it is shown again.
        bound = false
    }

    override fun onClick(v: View?) {
        // The three about views share one action, and the three status views share another that
        // picks a dialog by the current bound flag.
        if (v == aboutIcon || v == versionText || v == aboutRow) {
            if (aboutDialog == null) aboutDialog = PadAboutDialog()
            aboutDialog?.show(requireActivity().supportFragmentManager, "pad about")
            return
        } else if (v == statusTitle || v == statusText || v == bindRow) {
            if (bound) {
                if (bindScreenInfoDialog == null) bindScreenInfoDialog = BindScreenInfoDialog()
                bindScreenInfoDialog?.show(requireActivity().supportFragmentManager, "bind screen")
            } else {
                if (bindScreenDialog == null) bindScreenDialog = BindScreenDialog()
                bindScreenDialog?.show(requireActivity().supportFragmentManager, "bind screen info")
            }
            return

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments?.containsKey("status") == true) {
            // The -1 fallback is neither 2 nor 3, so it leaves the dialog in the unbound state.
            val status = arguments?.getInt("status") ?: -1
            Log.d(getLogTag(), PadSettingsDialog::class.java.simpleName + " onCreate with status: ${PadBindManager.PadStatusFormatter.format(status)}")
            setStatus(status)
        }
    }

    override fun onResume() {
        super.onResume()
        updateStatusViews()
    }

    private fun onCloseClick(dialog: PadSettingsDialog, view: View) {
        dialog.dismissAllowingStateLoss()
    }

    fun setStatus(status: Int) {
        // statuses 2 and 3 count as bound to a screen
        bound = status == 2 || status == 3
        // getString needs an attached fragment, so the views are updated only when added;
        // otherwise onViewCreated and onResume render the stored flag later.
        if (isAdded) {
            updateStatusViews()
        }
    }

    private fun updateStatusViews() {
        // Bound shows the online title, clears the detail text and reveals the bind row; unbound
        // shows the offline title and detail and hides the row.
        if (bound) {
            bindRow?.visibility = View.VISIBLE
            statusText?.text = ""
            statusTitle?.text = getString(R.string.str_pad_settings_status_online)
        } else {
            statusTitle?.text = getString(R.string.str_pad_settings_status_offline)
            statusText?.text = getString(R.string.str_pad_settings_status_offline_detail)
            bindRow?.visibility = View.GONE
        }
    }
}
