/*
 * Shows a full-screen dialog for turning DLNA DMR on or off. onViewCreated binds the views and
 * calls updateCurrentState, which reads the stored flag from DlnaSettingsHolder into dlnaEnabled
 * and checks and focuses the matching radio button. On confirm, the radio selection is compared
 * with that cached flag, and applySwitch runs only when they differ. applySwitch stores the new
 * value, shows a toast and, two seconds later, kills every running process of the app's package,
 * with the dialog's own process killed last.
 */
package com.selsarix.mitee.tv.backdoor

import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.mitee.dlna.DlnaSettingsHolder
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.tv.R

class DlnaDmrConfigDialog : DialogFragment() {

    companion object {
        val logTag = "MiteeDLNA"

        /**
         * Walks ActivityManager.runningAppProcesses and kills each process other than the caller
         * whose pkgList contains this package, skipping entries with a null pkgList. The caller's
         * own process is killed last, because no code in it runs after that call.
         */
        fun killAppProcesses(context: Context) {
            Log.i(logTag, "start killAppProcesses  " + context.packageName)
            val selfPid = Process.myPid()
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val packageName = context.packageName
            for (processInfo in manager.runningAppProcesses) {
                if (processInfo.pid == selfPid) {
                    continue
                }

                val pkgList = processInfo.pkgList ?: continue

                if (pkgList.contains(packageName)) {
                    Log.i(
                        logTag,
                        "killAppProcesses : " + "[" + processInfo.pid + "]" + processInfo.processName
                    )
                    Process.killProcess(processInfo.pid)
                }
            }
            Log.i(logTag, "killAppProcesses self : [" + selfPid + "]" + context.packageName)
            Process.killProcess(selfPid) // suicide
        }
    }

    lateinit var rootView: View
    lateinit var curStateText: TextView
    lateinit var selectState: RadioGroup
    lateinit var switchButton: Button
    /**
     * Cached result of DlnaSettingsHolder.enableDlnaDmr, set in updateCurrentState; onConfirmClick
     * compares the selection against it to decide whether anything changed.
     */
    private var dlnaEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ImmerseDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.activity_dlna_dmr_config_switch, container, false)
        // Only clicks that land on the root outside a clickable child, such as switch_btn, reach
        // this listener and close the dialog.
        rootView.setOnClickListener {
            onCloseClick(it)
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart because the dialog window exists only by then. The attributes are
        // assigned back to the window so the bottom gravity and full-screen size are applied.
        dialog?.window?.attributes?.apply {
            gravity = Gravity.BOTTOM
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            dialog?.window?.attributes = this
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        curStateText = view.findViewById(R.id.cur_server)
        selectState = view.findViewById(R.id.select_server)

        switchButton = view.findViewById(R.id.switch_btn)
        switchButton.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                onSwitchButtonFocusChange(v, hasFocus)
            }
        switchButton.setOnClickListener {
            onConfirmClick(it)
        }

        updateCurrentState()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // FragmentManager rejects adding a fragment that is already added, so repeated show calls
        // return early; the transaction variant returns -1 instead of a back stack id.
        if (this.isAdded) {
            return
        }
        super.show(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        if (this.isAdded) {
            return -1
        }
        return super.show(transaction, tag)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }

    private fun onConfirmClick(v: View) {
        // Example: the flag is enabled and to_open is checked, so true == true and only a "state
        // not modified" toast appears, with nothing written.
        if (isOpenSelected() == dlnaEnabled) {
            ToastHelper.getInstance().show("未修改状态")
        } else {
            applySwitch(isOpenSelected())
        }
    }

    private fun onSwitchButtonFocusChange(v: View, hasFocus: Boolean) {
        // Gives the button a visible highlight while it holds D-pad focus and clears it when focus
        // leaves.
        if (hasFocus) {
            switchButton.setBackgroundColor(Color.parseColor("#6680ff"))
        } else {
            switchButton.background = null
        }
    }

    private fun isOpenSelected(): Boolean {
        // Any other checked id, including -1 when nothing is checked, counts as a request to turn
        // the feature off.
        return selectState.checkedRadioButtonId == R.id.to_open
    }

    private fun updateCurrentState() {
        dlnaEnabled = DlnaSettingsHolder.enableDlnaDmr(requireContext())
        curStateText.text = getString(R.string.miitee_current) + stateLabel(dlnaEnabled)
        val targetId = if (dlnaEnabled) R.id.to_open else R.id.to_close
        // The radio button for the current state is also focused, so remote navigation starts on
        // it.
        selectState.findViewById<RadioButton>(targetId).isChecked = true
        selectState.findViewById<RadioButton>(targetId).requestFocus()
    }

    private fun stateLabel(enabled: Boolean): String = if (enabled) "开启" else "关闭"

    private fun applySwitch(targetEnabled: Boolean) {
        Log.d(logTag, "switch dlna dmr to : $targetEnabled")
        DlnaSettingsHolder.switchDlnaDmr(requireContext(), targetEnabled)
        ToastHelper.getInstance().showMessage(getString(R.string.miitee_switch_success_reopen) + "Miitee")
        // The 2000 ms delay keeps the success toast on screen before the processes are killed.
        ThreadUtils.runDelayed(2000) {
            killProcessesDelayed()
        }
    }

    private fun killProcessesDelayed() {
        // The kill runs only while the hosting activity still exists and is neither finishing nor
        // destroyed; otherwise the new setting is saved but no process is killed.
        if (this.activity != null && !activity!!.isDestroyed && !activity!!.isFinishing) {
            killAppProcesses(requireContext())
        }
    }
}
