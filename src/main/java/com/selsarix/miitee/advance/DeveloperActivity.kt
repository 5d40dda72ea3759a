/*
 * Presents a developer screen that shows a three-column grid of tool entries, a developer-mode
 * switch, and the signed-in user's token and ids. onCreate inflates the layout and calls initView
 * before initData, because initData fills the adapter that initView creates. Each entry is a
 * DeveloperItemData holding an icon, a label, an optional color and a click action, and every
 * action runs only when the shared fastClick reports no fast click. The role-switch entry builds
 * its confirmation SDialog on first use, keeps it in changeDevDialog, and on confirm flips the
 * dev-user flag and kills the app processes.
 */
package com.selsarix.miitee.advance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selsarix.miitee.R
import com.selsarix.miitee.advance.dev.DevUserUtils
import com.selsarix.miitee.advance.dev.DeveloperAdapter
import com.selsarix.miitee.advance.dev.DeveloperItemData
import com.selsarix.miitee.advance.dump.LogManagerActivity
import com.selsarix.miitee.advance.server.ServerConfigDialog
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.component.VerticalItemDecoration
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.util.DimensUtils
import com.selsarix.miitee.util.FastClick
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.mitee.user.UserInfoHelper
import com.selsarix.runtime.UnLoginable

class DeveloperActivity: BaseActivity(), UnLoginable {

    companion object {
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, DeveloperActivity::class.java)
            // A context that is not an Activity has no task of its own, so NEW_TASK is added;
            // Android refuses such a start without it.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * These are assigned in initView, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var switch: SwitchCompat
    lateinit var adapter: DeveloperAdapter
    lateinit var miteeUserInfo: TextView

    /**
     * One instance is shared by all three entry actions, so a tap on one entry counts toward the
     * fast-click check of the others.
     */
    var fastClick = FastClick()
    val TAG = "MiteeDev"
    /**
     * Stays null until the role entry is first tapped; later taps reuse the same dialog.
     */
    var changeDevDialog : SDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_developer_layout)
        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)
        initView()
        initData()
    }

    private fun initView() {
        recyclerView = findViewById(R.id.devRecyclerView)
        adapter = DeveloperAdapter()
        recyclerView.setAdapter(adapter)
        val layoutManager = GridLayoutManager(this, 3)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.addItemDecoration(
            VerticalItemDecoration(this, DimensUtils.dp2Px(this, 40.0f))
        )

        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.title).text = getString(R.string.miitee_developer_select)

        switch = findViewById(R.id.switch_btn)
        switch.setOnCheckedChangeListener { _, isChecked ->
            DevUserUtils.setDeveloperMode(isChecked)
        }
        // The listener is attached before this call. If the stored value differs from the switch's
        // current state, the listener fires and writes that same value back.
        switch.setChecked(DevUserUtils.isDeveloperModeOn())

        miteeUserInfo = findViewById(R.id.miteeUserInfo)
        // If imUserInfo is null, each append gets null and writes the text "null", for example
        // "uid: null".
        var imUserInfo = UserInfoHelper.getImUserInfo()
        val miteeToken = UserInfoHelper.getMiteeUserInfo()?.access_token
        val idInfo = StringBuilder().run {
            append("uid: ").append(imUserInfo?.uid).append("\n")
            append("imUid: ").append(imUserInfo?.imUid).append("\n")
            append("rtcUid: ").append(imUserInfo?.rtcUid).append("\n")
            toString()
        }
        // A null token is shown as "token: null".
        miteeUserInfo.text = "token: " + miteeToken + "\n" + idInfo
        // the access token is shown on screen but kept out of the log
        Log.d(TAG, "miteeUserInfo=$idInfo")
    }

    private fun initData() {
        val entities: MutableList<DeveloperItemData> = ArrayList<DeveloperItemData>()
        run {
            entities.add(DeveloperItemData(R.drawable.invite_copy, getString(R.string.switch_server)) {
                if (!fastClick.isFaskClick) {
                    val dialog = ServerConfigDialog()
                    dialog.show(supportFragmentManager, "serverConfig")
                }
            })

            entities.add(DeveloperItemData(R.drawable.invite_copy, getString(R.string.miitee_log_manage)) {
                if (!fastClick.isFaskClick) {
                    LogManagerActivity.start(this)
                }
            })

            // The label is chosen once, when the list is built: a dev user sees the exit label,
            // anyone else sees the join label.
            val isDevUser = DevUserUtils.isDevUser()
            var text_: String?
            if (isDevUser) {
                text_ = getString(R.string.miitee_exit_in_test)
            } else {
                text_ = getString(R.string.miitee_add_in_test)
            }
            entities.add(DeveloperItemData(R.drawable.developer_icon_user_change, text_, Color.RED) {
                if (!fastClick.isFaskClick) {
                    if (changeDevDialog == null) {
                        // Read again at the first tap and captured by both the dialog title and
                        // the listener, so the cached dialog keeps this value.
                        val isDevUser = DevUserUtils.isDevUser()
                        changeDevDialog = SDialog(
                            this,
                            getString(if (isDevUser) R.string.miitee_switch_nomal_user else R.string.miitee_switch_in_test_user),
                            this.getString(R.string.miitee_switch_role_reopen_app) + "Miitee",
                            this.getString(R.string.cancel),
                            this.getString(R.string.sure),
                            object : SDialog.SDialog2Listener {
                                override fun onClick(isLeft: Boolean, view: View?) {
                                    Log.d(TAG,"invite dialog, onClick : leftBtn=$isLeft")
                                    // The role changes only while the activity is still alive;
                                    // otherwise the click just dismisses the dialog.
                                    if (!isFinishing && !isDestroyed) {
                                        // Only a non-left click switches the role; a left click
                                        // does nothing here.
                                        if (!isLeft) {
                                            DevUserUtils.changeDevUser(!isDevUser)
                                            // The flag is written before the processes are killed,
                                            // so the new role is already stored when the app is
                                            // reopened.
                                            ServerConfigDialog.killAppProcesses(this@DeveloperActivity)
                                        }
                                    } else {
                                        changeDevDialog?.dismiss()
                                    }
                                }
                            }
                        )
                    }
                    changeDevDialog?.show()
                }
            })
        }

        // The adapter receives the entries in the order they were added: server switch, log
        // manager, role switch.
        adapter.setData(entities)
    }


}
