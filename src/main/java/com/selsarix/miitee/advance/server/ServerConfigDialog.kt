/*
 * Shows a full-screen, bottom-anchored dialog where the user picks the release or the beta server
 * entry of HttpConfig, confirms through a verification dialog, and then the app's processes are
 * killed. onViewCreated binds the views, wires the switch button and the nested ConfirmDialog, and
 * then calls refreshState, which needs the views already bound. A choice that equals the current
 * entry only shows a toast. A different choice opens ConfirmDialog, whose pass callback calls
 * switchServer. After a successful switch, switchServer schedules killAppProcesses two seconds
 * later.
 */
package com.selsarix.miitee.advance.server

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.fragment.VerificationCodeDialog
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.http.utils.MiteeIOThread

class ServerConfigDialog : DialogFragment() {

    companion object {

        /**
         * Log tag shared by every log call here and in the nested dialog; only this companion can
         * reassign it.
         */
        var TAG = "MiteeHttp"
            private set

        /**
         * 杀死本应用包名下的其他进程，最后杀死自身进程
         */
        fun killAppProcesses(context: Context) {
            Log.i(TAG, "start killAppProcesses  " + context.packageName)
            // The caller's pid is read first so the loop skips it and it is killed last, after all
            // sibling processes; killing it inside the loop would stop the loop early.
            val myPid = Process.myPid()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            if (activityManager != null) {
                val processesInfo = activityManager.runningAppProcesses
                // When runningAppProcesses is null, no sibling is touched and only the calling
                // process is killed below.
                if (processesInfo != null) {
                    val packageName = context.packageName
                    for (processInfo in processesInfo) {
                        if (processInfo.pid == myPid) {
                            continue
                        }
                        if (processInfo.pkgList == null) {
                            continue
                        }
                        val packages = processInfo.pkgList
                        // A process is killed only if its pkgList includes this package name;
                        // entries with a null list were already skipped above.
                        if (packages != null && packages.contains(packageName)) {
                            Log.i(
                                TAG,
                                "killAppProcesses : [" + processInfo.pid + "]" + processInfo.processName
                            )
                            Process.killProcess(processInfo.pid)
                        }
                    }
                }
            }
            Log.i(
                TAG,
                "killAppProcesses self : [" + myPid + "]" + context.packageName
            )
            Process.killProcess(myPid)
        }
    }

    lateinit var rootView: View
    lateinit var curServerText: TextView
    lateinit var selectServer: RadioGroup
    lateinit var switchButton: Button

    /**
     * Set by refreshState from HttpConfig.getCurrent() and compared by reference or equals against
     * the selected entry when the switch button is clicked.
     */
    var curServer: HttpConfig.HttpEntry? = null
    var toServer: HttpConfig.HttpEntry? = null
    lateinit var confirmDialog: ConfirmDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
    }

    override fun onStart() {
        super.onStart()
        // The window attributes are changed in place and then passed back to setAttributes, which
        // is what makes the bottom gravity and the full width and height take effect.
        dialog?.window?.apply {
            attributes.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            setAttributes(attributes)
        }
        StatusBarHelper.translucent(dialog?.window)
        StatusBarHelper.setStatusBarLightMode(dialog?.window)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.activity_server_config_switch, container, false)
        // Any click that reaches the root view, rather than being consumed by a child view, closes
        // the dialog.
        rootView.setOnClickListener {
            dismiss()
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        curServerText = view.findViewById(R.id.cur_server)
        selectServer = view.findViewById(R.id.select_server)
        switchButton = view.findViewById(R.id.switch_btn)
        switchButton.setOnClickListener {
            // This is null when no radio button is checked, so it differs from a non-null
            // curServer and still opens the confirmation.
            val targetServer = getTargetServer()
            if (targetServer == curServer) {
                ToastUtils.getInstance().showGlobalShort(getString(R.string.miitee_current_server_address))
            } else {
                // The isAdded check keeps repeated taps from adding the confirmation dialog more
                // than once.
                if (!confirmDialog.isAdded) {
                    confirmDialog.show(childFragmentManager, "configConfirmDialog")
                }
            }
        }

        confirmDialog = ConfirmDialog()
        confirmDialog.setVerifyCodeListener(object : VerificationCodeDialog.VerifyCodeListener {
            override fun onVerifyPass() {
                Log.d(TAG, "onVerifyPass")
                // The selection is read again when verification passes, so the button checked at
                // that moment is the one applied.
                switchServer(getTargetServer())
            }
        })

        refreshState()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The show calls are ignored while the dialog is already attached.
        if (isAdded) {
            return
        }
        super.show(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        if (isAdded) {
            // This returns -1 in place of a back-stack id when nothing was committed.
            return -1
        }
        return super.show(transaction, tag)
    }

    private fun refreshState() {
        curServer = HttpConfig.getCurrent()
        curServerText.text = getString(R.string.miitee_current) + curServer?.displayName

        // For example, a current entry whose isRelease is false checks to_beta, while a null or
        // release entry checks to_default.
        val selectId = if (curServer != null && !curServer!!.isRelease) {
            R.id.to_beta
        } else {
            R.id.to_default
        }

        val selectButton = selectServer.findViewById<RadioButton>(selectId)
        selectButton.isChecked = true

        toServer = curServer
    }

    private fun getTargetServer(): HttpConfig.HttpEntry? {
        val id: Int = selectServer.checkedRadioButtonId
        // Any other id, including -1 when nothing is checked, falls through and returns null.
        when (id) {
            R.id.to_default -> return HttpConfig.release
            R.id.to_beta -> return HttpConfig.beta
        }
        return null
    }

    private fun switchServer(config: HttpConfig.HttpEntry?) {
        Log.d(TAG, "switch to server : $config")
        val result = HttpConfig.switch2Config(config)
        // switch2Config reports success as a boolean; on failure nothing is scheduled and the user
        // is asked to retry.
        if (result) {
            ToastUtils.getInstance()
                .showGlobalLong(getString(R.string.miitee_switch_success_reopen) + "Miitee")
            // The 2000 ms delay gives the long toast time to appear. The processes are killed only
            // if the fragment still has an activity that is neither finishing nor destroyed.
            MiteeIOThread.execute(2000, object : Runnable {
                override fun run() {
                    val activity = activity
                    if (activity != null) {
                        if (!activity.isDestroyed && !activity.isFinishing) {
                            killAppProcesses(requireContext())
                        }
                    }
                }
            })
        } else {
            ToastUtils.getInstance()
                .showGlobalLong(getString(R.string.miitee_switch_failure_retry))
        }
    }

    /**
     * Reuses VerificationCodeDialog's verification and only replaces its title and subtitle texts;
     * setResult is called once, at construction.
     */
    class ConfirmDialog : VerificationCodeDialog() {
        init {
            setResult("1111")
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val title: TextView = view.findViewById(R.id.title)
            title.text = getString(R.string.miitee_input_password)
            val subtitle: TextView = view.findViewById(R.id.subtitle)
            subtitle.text = getString(R.string.miitee_switch_env_reopen_app) + "Miitee" + getString(
                R.string.miitee_take_effect
            )
        }
    }
}
