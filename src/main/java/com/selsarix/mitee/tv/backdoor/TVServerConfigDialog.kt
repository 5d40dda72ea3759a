/*
 * Shows a full-screen dialog for choosing which HttpConfig server entry the app uses, default or
 * beta. onViewCreated binds the views and calls updateCurrentServer, which caches
 * HttpConfig.getCurrentEntry in currentEntry and checks and focuses the matching radio button. On
 * confirm, the entry mapped from the checked radio button is compared with currentEntry. If they
 * differ, HttpConfig.switchEntry is tried; on success the guard is notified and all processes of
 * the app's package are killed two seconds later, while on failure only a retry toast is shown.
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
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder

class TVServerConfigDialog : DialogFragment() {

    companion object {
        val logTag = "MiteeHttp"

        /**
         * Kills each running process other than the caller whose pkgList includes this package,
         * skipping those without a pkgList, then kills the caller's own process. The self kill is
         * last because nothing after it can run.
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
    lateinit var curServerText: TextView
    lateinit var selectServer: RadioGroup
    lateinit var switchButton: Button
    /**
     * Entry read in updateCurrentServer; it may be null if HttpConfig reports none, and it is the
     * baseline that onConfirmClick compares against.
     */
    private var currentEntry: HttpConfig.HttpEntry? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ImmerseDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.activity_server_config_switch, container, false)
        // Clicks on the bare root, outside clickable children such as switch_btn, dismiss the
        // dialog.
        rootView.setOnClickListener {
            onCloseClick(it)
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists only from onStart on. Assigning the attributes back applies the
        // bottom gravity and full-screen size.
        dialog?.window?.attributes?.apply {
            gravity = Gravity.BOTTOM
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            dialog?.window?.attributes = this
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        curServerText = view.findViewById(R.id.cur_server)
        selectServer = view.findViewById(R.id.select_server)

        switchButton = view.findViewById(R.id.switch_btn)
        switchButton.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                onSwitchButtonFocusChange(v, hasFocus)
            }
        switchButton.setOnClickListener {
            onConfirmClick(it)
        }

        updateCurrentServer()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Adding an already added fragment is rejected by FragmentManager, so a second show is
        // ignored; the transaction form reports -1.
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
        // Entries are compared with ==. With no radio button checked the selection maps to null,
        // so a null currentEntry shows the toast, and any other currentEntry leads to
        // switchServer(null).
        if (getSelectedEntry() == currentEntry) {
            ToastHelper.getInstance().show(getString(R.string.miitee_current_server_address))
        } else {
            switchServer(getSelectedEntry())
        }

    }

    private fun onSwitchButtonFocusChange(v: View, hasFocus: Boolean) {
        // Highlights the confirm button while it has D-pad focus and removes the background when
        // focus moves away.
        if (hasFocus) {
            switchButton.setBackgroundColor(Color.parseColor("#6680ff"))
        } else {
            switchButton.background = null
        }
    }

    private fun getSelectedEntry(): HttpConfig.HttpEntry? {
        // Only to_default and to_beta map to entries; any other id, including -1 for no selection,
        // yields null.
        return when (selectServer.checkedRadioButtonId) {
            R.id.to_default -> HttpConfig.defaultEntry
            R.id.to_beta -> HttpConfig.betaEntry
            else -> null
        }

    }

    private fun updateCurrentServer() {
        currentEntry = HttpConfig.getCurrentEntry()
        curServerText.text = getString(R.string.miitee_current) + currentEntry?.displayName
        // to_default stays selected unless the entry exists and is not a release entry. For
        // example, both a null entry and a release entry select to_default.
        var targetId = R.id.to_default
        val entry = currentEntry
        if (entry != null && !entry.isRelease) {
            targetId = R.id.to_beta
        }
        selectServer.findViewById<RadioButton>(targetId).isChecked = true
        selectServer.findViewById<RadioButton>(targetId).requestFocus()
    }

    private fun switchServer(targetEntry: HttpConfig.HttpEntry?) {
        Log.d(logTag, "switch to server : $targetEntry")
        // switchEntry's Boolean result decides between the success and failure paths; the guard
        // notification and the process kill happen only on success.
        if (HttpConfig.switchEntry(targetEntry)) {
            ToastHelper.getInstance().showMessage(getString(R.string.miitee_switch_success_reopen) + "Miitee")
            MiteeTVGuardBinder.notifyGuard(mapOf("httpConfigChanged" to "1"))
            // The application context is captured now, so the delayed kill does not call
            // requireContext, which throws if the dialog is detached within the two seconds.
            val appContext = requireContext().applicationContext
            ThreadUtils.runDelayed(2000) {
                killAppProcesses(appContext)
            }
        } else {
            ToastHelper.getInstance()
                .showMessage(getString(R.string.miitee_switch_failure_retry))
        }
    }
}
