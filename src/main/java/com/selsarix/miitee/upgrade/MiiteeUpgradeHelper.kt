/*
 * Fetches a remote JSON upgrade descriptor and, when it offers a qualifying newer build, drives a
 * versionchecklib DownloadBuilder to show a custom prompt, a notification and, for forced
 * upgrades, an uncancelable progress dialog. checkUpgrade throttles calls by an uptime interval,
 * then startCheckUpgrade builds the request. Its success listener parses the JSON, filters it
 * through checkData and the stored refused version, reports to the callback, wires the UI onto
 * builder and returns UIData. The builder field is shared state: it is assigned before
 * excuteMission starts the mission, and initDownloadUI, running inside the listener, dereferences
 * it with !!. Every path through checkUpgrade ends in exactly one callback call, either with
 * accepted data or with null.
 */
package com.selsarix.miitee.upgrade

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Environment
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.miitee.advance.dev.DevUserUtils
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.logger.SmartConstans
import com.selsarix.miitee.versionchecklib.v2.AllenVersionChecker
import com.selsarix.miitee.versionchecklib.v2.builder.DownloadBuilder
import com.selsarix.miitee.versionchecklib.v2.builder.NotificationBuilder
import com.selsarix.miitee.versionchecklib.v2.builder.UIData
import com.selsarix.miitee.versionchecklib.v2.callback.CustomDownloadingDialogListener
import com.selsarix.miitee.versionchecklib.v2.callback.CustomVersionDialogListener
import com.selsarix.miitee.versionchecklib.v2.callback.ForceUpdateListener
import com.selsarix.miitee.versionchecklib.v2.callback.RequestVersionListener
import com.selsarix.miitee.versionchecklib.v2.callback.UpdateListener
import com.selsarix.mitee.user.utils.SpUtil
import com.selsarix.mitee.http.utils.Constant
import java.io.File

class MiiteeUpgradeHelper(val context: Context) {
    /**
     * False until the first check, so the very first checkUpgrade call always runs regardless of
     * the interval.
     */
    private var hasChecked: Boolean = false
    /**
     * Measured with SystemClock.uptimeMillis, which does not advance during deep sleep, so the
     * interval counts awake time only.
     */
    private var lastCheckTime : Long = 0
    /**
     * Always overwritten in init by the dev or regular descriptor address.
     */
    private var reqUrl : String = Constant.url("https://downloads.example/app/miitee_mobile_upgrade.json")
    /**
     * Preference key holding a single refused version_code, so a newer refusal replaces the older
     * one.
     */
    private val KEY_LAST_CANCEL_VERSION = "last_cancel_version"
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private var normalCheckInterval : Int = 30 * 60 * 1000 // 普通检查周期：半小时
    private var callback : MiiteeUpgradeCallback? = null


    /**
     * Replaced on every startCheckUpgrade, so the UI setup always targets the builder of the
     * current request.
     */
    private var builder: DownloadBuilder? = null

    private val TAG: String = "MiteeUpgrade"

    /**
     * Dev users are pointed at a separate descriptor, which lets a build reach them before regular
     * users.
     */
    init {
        reqUrl = if (DevUserUtils.isDevUser()) {
            Constant.url("https://downloads.example/app/miitee_mobile_upgrade_latest.json")
        } else {
            Constant.url("https://downloads.example/app/miitee_mobile_upgrade.json")
        }

    }

    fun setCallback(callback: MiiteeUpgradeCallback?) {
        this.callback = callback
    }

    interface MiiteeUpgradeCallback {
        fun onUpgradeCheckResult(data : MiiteeUpgradeData?)
    }

    /**
     * Trace: the first call at uptime T runs and sets lastCheckTime = T. A non-forced call at T +
     * 10 min sees 600,000 ≤ 1,800,000, so it skips and reports null. A call at T + 31 min runs
     * again. The comparison is strict, so exactly 30 minutes still skips.
     */
    fun checkUpgrade(forceCheck : Boolean) {
        Log.d(TAG, "start checkUpgrade, hasChecked=" + hasChecked + ", forceCheck=" + forceCheck + ", callback=" + callback)
        if (!hasChecked || SystemClock.uptimeMillis() - lastCheckTime > normalCheckInterval || forceCheck) {  // 如果非强制检查，之前没有检查过则执行，检查间隔大于设定的间隔也执行； 如果是强制检查直接执行
            // The timestamp is taken before the request, so a failed request also starts a new
            // throttle period.
            lastCheckTime = SystemClock.uptimeMillis()
            hasChecked = true
            startCheckUpgrade(forceCheck)
        } else {
            // Integer division floors the logged minutes, so 29 min 59 s prints 29.
            Log.d(TAG, "normal check has checked and interval is " + (SystemClock.uptimeMillis() - lastCheckTime) / (60 * 1000) + " min, not check this time")
            callback?.onUpgradeCheckResult(null)
        }
    }

    /**
     * For non-null data, accepts only when the installed versionCode is below data.version_code
     * and at least min_version, and url and md5 are non-empty. Example: installed 3000010 with
     * server 3000011 and min 3000000 gives true; installed 3000011 gives false.
     */
    private fun checkData(data: MiiteeUpgradeData?): Boolean {
        Log.d(TAG, "current version = ${SmartConstans.getBuildInfo().versionCode}, update data version=${data?.version_code}")
        if (data == null || SmartConstans.getBuildInfo().versionCode < data.version_code && SmartConstans.getBuildInfo().versionCode >= data.min_version && !TextUtils.isEmpty(data.url) && !TextUtils.isEmpty(data.md5)) {
            return true
        } else {
            return false
        }
    }


    private fun startCheckUpgrade(forceCheck : Boolean) {
        Log.d(TAG, "startCheckUpgrade: " + reqUrl + ", forceCheck=" + forceCheck)
        builder = AllenVersionChecker
            .getInstance()
            .requestVersion()
            .setRequestUrl(reqUrl) //生成一个DownloadBuilder对象，这是框架下载最核心的对象
            .request(object : RequestVersionListener {
                /**
                 * 检测指定url，获取指定url返回的json数据，接着根据该json数据选择是否需要升级
                 * @param result
                 * @return 创建一个UIData，内部包含info数据以及任意你想要的数据，这些数据会将传递给自定义弹窗
                 */
                override fun onRequestVersionSuccess(result: String): UIData? {
                    Log.d(TAG, "onRequestVersionSuccess: $result")

                    // A parse exception is printed and leaves data null, which the check below
                    // turns into a null callback.
                    var data : MiiteeUpgradeData? = null
                    try {
                        data = JSON.parseObject(result, MiiteeUpgradeData::class.java)
                    } catch (e : Exception) {
                        e.printStackTrace()
                    }

                    // 检测数据是否有效
                    if (data == null) {
                        Log.d(TAG, "invalid upgrade data")
                        callback?.onUpgradeCheckResult(null)
                        return null
                    }

                    // A refused version is suppressed only for prompt-style updates. way == 1 or a
                    // forced check shows it again.
                    if (checkData(data)) {
                        // 拒绝过该版本，且不是强制升级、也不是强制检查时不再提示
                        if (refusedUpdate(data) && data.way != 1 && !forceCheck) {
                            Log.d(TAG, "has ignore this version upgrade previously")
                            callback?.onUpgradeCheckResult(null)
                            return null
                        }
                        Log.d(TAG, "valid upgrade data")
                        // The callback receives the data before the dialogs are configured and
                        // UIData is returned.
                        callback?.onUpgradeCheckResult(data)
                    } else {
                        Log.d(TAG, "check upgrade data invalid.")
                        callback?.onUpgradeCheckResult(null)
                        return null
                    }
                    // The builder must get its notification, dialogs and listeners here, inside
                    // the listener and before UIData is returned, because the update-or-not
                    // decision is only known at this point.
                    initDownloadUI(data)
                    //2. 创建一个UIData，内部包含info数据以及任意你想要的数据，这些数据会将传递给自定义弹窗，简而言之，你想要的数据都可以序列化进该类中。
                    return crateUIData(data)
                }

                // Failure reports null as well, so callers always get a result for a check that
                // ran.
                override fun onRequestVersionFailure(message: String) {
                    Log.d(TAG, "onRequestVersionFailure :$message")
                    callback?.onUpgradeCheckResult(null)
                }
            })
        val appPath = getAPKPath()
        // The APK path is set after request() returned the builder but before excuteMission starts
        // it.
        builder!!.setDownloadAPKPath(appPath)
        builder!!.setForceRedownload(true)
        Log.d(TAG, "startCheckUpgrade: sdpath：" + appPath)
        builder!!.excuteMission(context.applicationContext) //一旦创建DownloadBuilder，一定要执行该方法，这是启动框架的开关。
    }


    /**
     * @param data
     * 将服务器返回的升级数据保存到UIData当中
     */
    private fun crateUIData(data: MiiteeUpgradeData): UIData {
        // Content is "V" + trimmed version_name + description, with full-width "；" turned into
        // newlines, and no separator between the name and the description. Example: name "1.0.7"
        // with description "A；B" gives "V1.0.7A\nB". An empty or null description falls back to a
        // string resource.
        val uiData = UIData.create()
        uiData.setTitle(context.getString(R.string.miitee_download_update))
        uiData.setDownloadUrl(data.url)
        uiData.setContent(if (!TextUtils.isEmpty(data.update_description)) "V" + data.version_name?.trim() + (data.update_description?.replace("；", "\n") ?: "") else context.getString(R.string.miitee_more_function_search))
        return uiData
    }
    /**
     * 获取apk支持文件夹路径
     *
     * @return
     */
    private fun getAPKPath(): String {
        // Uses external storage when it is mounted, otherwise the data directory, both with a
        // "/miitee/" subfolder that is created if absent.
        val appPath: String
        if (checkSDCard()) {
            appPath = Environment.getExternalStorageDirectory().toString() + "/miitee/"
        } else {
            appPath = Environment.getDataDirectory().path + "/miitee/"
        }
        val file = File(appPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return appPath
    }
    /**
     * 判断是否插入SD卡
     *
     * @return ture为插入SD卡
     */
    private fun checkSDCard(): Boolean {
        // MEDIA_MOUNTED means external storage is present with read and write access.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * 初始化弹窗界面
     *
     * @param data
     */
    private fun initDownloadUI(data: MiiteeUpgradeData) {
        // Forced updates (way == 1) get an uncancelable downloading dialog and a
        // ForceUpdateListener that only logs. Other updates show no downloading dialog.
        builder!!.setNotificationBuilder(createCustomNotification(data))
        //自定义版本更新弹窗的界面
        builder!!.setCustomVersionDialogListener(createCustomDialogTwo(data))
        if (data.way == 1) {  // 强制更新
            builder!!.setShowDownloadingDialog(true)
            builder!!.setCustomDownloadingDialogListener(createCustomDownloadingDialog(data))
            builder!!.setForceUpdateListener(ForceUpdateListener { Log.d(TAG, "onShouldForceUpdate: ") })
        } else {
            builder!!.setShowDownloadingDialog(false)
        }
        // 设置更新的点击监听
        builder!!.setUpdateListener(object : UpdateListener {
            override fun onPositive() {
                Log.d(TAG, "onPositive: ")
                // Accepting points the user to the notification, where download progress appears.
                ToastUtils.getInstance().showGlobalShort(context.getString(R.string.miitee_find_in_notification_about_downloading))
            }

            override fun onNegative() {
                Log.d(TAG, "onNegative: ")
                // Declining records this version so that refusedUpdate suppresses it on later
                // non-forced checks.
                saveRefusedVersionCode(data)
            }
        })
    }

    private fun createCustomNotification(data: MiiteeUpgradeData): NotificationBuilder {
        // The notification shows the app name plus a string resource as ticker and title, and
        // version_name as its text.
        return NotificationBuilder.create()
            .setRingtone(true)
            .setIcon(R.mipmap.logo)
            .setTicker("Miitee" + context.getString(R.string.miitee_download_and_update))
            .setContentTitle("Miitee" + context.getString(R.string.miitee_download_and_update))
            .setContentText(data.version_name)
    }

    /**
     * Builds the progress dialog from the captured data rather than from the UIData passed in.
     */
    private fun createCustomDownloadingDialog(data: MiiteeUpgradeData): CustomDownloadingDialogListener? {
        return object : CustomDownloadingDialogListener {
            override fun getCustomDownloadingDialog(
                context: Context,
                progress: Int,
                uiData: UIData
            ): Dialog {
                val downloadingDialog =
                    Dialog(context)
                downloadingDialog.setContentView(R.layout.custom_loading_dialog_layout)
                val tvTitle = downloadingDialog.findViewById(R.id.tvTitle) as TextView
                val tvContent: TextView =
                    downloadingDialog.findViewById(R.id.tvContent) as TextView
                tvTitle.text = context.getString(R.string.miitee_find_new_version) + data.version_name
                tvContent.text = data.update_description?.replace("；", "\n")
                if (downloadingDialog.window != null) {
                    downloadingDialog.window!!.setBackgroundDrawableResource(
                        R.color.transparent
                    )
                    downloadingDialog.window!!.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                    )
                }
                // Combined with the key listener, neither touching outside nor pressing back
                // dismisses the dialog.
                downloadingDialog.setCancelable(false)
                downloadingDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
                    override fun onKey(
                        dialog: DialogInterface,
                        keyCode: Int,
                        event: KeyEvent
                    ): Boolean {
                        // Returning true consumes BACK, so the dialog stays open. All other keys
                        // return false and pass on.
                        val result = keyCode == KeyEvent.KEYCODE_BACK
                        return result
                    }
                })
                return downloadingDialog
            }

            /**
             * Writes each progress value to both the bar and the label, e.g. 42 becomes "42%".
             */
            override fun updateUI(
                customDialog: Dialog,
                progress: Int,
                uiData: UIData
            ) {
                val pb =
                    customDialog.findViewById(R.id.pb) as ProgressBar
                pb.setProgress(progress)
                val mTextView =
                    customDialog.findViewById(R.id.tv_progress) as TextView
                mTextView.text = "$progress%"
            }
        }
    }

    /**
     * @return
     * 自定义的弹窗，这里使用了自定义Dialog
     */
    private fun createCustomDialogTwo(data : MiiteeUpgradeData): CustomVersionDialogListener {
        return object : CustomVersionDialogListener {
            override fun getCustomVersionDialog(
                context: Context,
                versionBundle: UIData
            ): Dialog {
                val baseDialog = Dialog(context)
                baseDialog.setContentView(R.layout.custom_version_dialog_layout)
                val tvTitle = baseDialog.findViewById(R.id.tvTitle) as TextView
                val tvContent = baseDialog.findViewById(R.id.tvContent) as TextView
                val tvSubmit =
                    baseDialog.findViewById(R.id.versionchecklib_version_dialog_commit) as TextView
                tvTitle.text = context.getString(R.string.miitee_find_new_version) + data.version_name
                tvContent.text = data.update_description?.replace("；", "\n")
                tvSubmit.text = String.format(context.getString(R.string.miitee_immedite_update), SizeConverter.BTrim.convert(data.file_size))
                if (baseDialog.window != null) {
                    baseDialog.window!!.setBackgroundDrawableResource(
                        R.color.transparent
                    )
                    baseDialog.window!!.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                    )
                }
                // The prompt cannot be dismissed by touch or back, so the user must use the
                // dialog's own buttons.
                baseDialog.setCancelable(false)
                baseDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
                    override fun onKey(
                        dialog: DialogInterface,
                        keyCode: Int,
                        event: KeyEvent
                    ): Boolean {
                        //true,不往下传递，false,往下传递
                        val result = keyCode == KeyEvent.KEYCODE_BACK
                        return result
                    }
                })
                return baseDialog
            }
        }
    }

    /**
     * Matches only the last refused version. If 3000011 was refused and the server now offers
     * 3000012, the prompt shows again.
     */
    private fun refusedUpdate(data: MiiteeUpgradeData): Boolean {
        return SpUtil.getLong(context, KEY_LAST_CANCEL_VERSION, 0L) == data.version_code
    }

    /**
     * Overwrites any previously refused version_code under the same key.
     */
    private fun saveRefusedVersionCode(data: MiiteeUpgradeData) {
        SpUtil.putLong(context, KEY_LAST_CANCEL_VERSION, data.version_code)
    }
}
