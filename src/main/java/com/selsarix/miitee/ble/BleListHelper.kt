/*
 * Drives a Bluetooth LE device-picker screen inside a host fragment: it binds views, starts
 * scanning through BleScreenScanner, shows found devices in a horizontal list, and switches to a
 * fail panel with a retry button when permission or the Bluetooth switch blocks scanning.
 * setContext and bindViews must run before start, because receiver registration, the list and the
 * spinner read fields those calls fill. Scan results arrive through scanCallback and are posted to
 * the main thread into the adapter. System on/off broadcasts and the enable-Bluetooth activity
 * result route back into doStart or showFailState, and release undoes the receiver, dialog and
 * shared cache.
 */
package com.selsarix.miitee.ble

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selsarix.miitee.R
import com.selsarix.miitee.component.HorizontalItemDecoration
import com.selsarix.miitee.dialog.HowLookMiiteeIdDialog
import com.selsarix.miitee.util.UI
import com.huawei.hms.framework.common.ContextCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BleListHelper(private val fragment: Fragment) {
    private var context: Context? = null
    private var deviceList: RecyclerView? = null
    private var loadingImage: ImageView? = null
    private var scanGroup: Group? = null
    private var failGroup: Group? = null
    private var failText: TextView? = null
    private var failButton: Button? = null

    private var rotateAnimation: Animation? = null
    private var deviceAdapter: BleScreenDeviceAdapter? = null
    private var connectDialog: BleScreenDeviceConnectDialog? = null
    private var lookIdDialog: HowLookMiiteeIdDialog? = null

    /**
     * 0 means no failure is showing. showScanning resets it to 0, and onRetryClick acts only on
     * the two scanner codes.
     */
    private var failReason = 0 // 保存失败的场景，用于重试的判断
    private var failMsg: String? = null // 保存失败的消息

    /**
     * deviceCache lives in the companion, so every BleListHelper instance shares it, and
     * clearCache on any one of them empties it for all.
     */
    companion object {
        // 设备缓存
        private var deviceCache: MutableMap<String, BleScreenDeviceData> = HashMap()
    }

    private val lock = Any()

    /**
     * While true, doStart skips the permission and Bluetooth checks and scans directly. It is
     * cleared after that first scan, so later starts check first.
     */
    private var firstTimeStart = true
    /**
     * Stops repeated doStart calls from registering stateReceiver twice. release sets it back to
     * false.
     */
    private var receiverRegistered = false
    private val logTag = "MiteeBLE"

    /**
     * Null results are dropped, and each non-null one goes to onScanResultBatch. A scan error
     * empties the adapter's list but does not show the fail panel.
     */
    private val scanCallback = object : BleScreenScanner.BleScanListener {
        override fun onDeviceFound(data: BleScreenDeviceData?) {
            if (data == null) {
                return
            }
            onScanResultBatch(data)
        }

        override fun onScanError(code: Int, msg: String) {
            Log.d(logTag, "onScanFailed, code=$code, msg=$msg")
            deviceAdapter?.clearDevices()
        }
    }

    /**
     * 处理切换蓝牙开关的行为
     */
    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(logTag, "BleScreenDeviceDialog onReceive : ${intent?.action}")
            // Only ACTION_STATE_CHANGED is handled. Transitional states, or the ERROR default when
            // the extra is missing, match neither branch and do nothing.
            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent?.action) {
                val state =
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                Log.d(
                    logTag,
                    "state=$state, [ON=12, OFF=10], isAdded=${fragment.isAdded()}"
                )
                if (BluetoothAdapter.STATE_ON == state) {
                    // 目前状态是打开的
                    GlobalScope.launch(Dispatchers.Main) {
                        if (fragment.isAdded()) {
                            doStart()
                        }
                    }
                } else if (BluetoothAdapter.STATE_OFF == state) {
                    // 目前状态是关闭的
                    GlobalScope.launch(Dispatchers.Main) {
                        if (fragment.isAdded()) {
                            // 直接停止
                            doStop()
                            // 显示失败界面
                            showFailState(
                                BleScreenScanner.getCallbackTypeValue(),
                                "bluetooth STATE_OFF"
                            )
                        }
                    }
                }
            }
        }
    }

    fun release() {
        // Unregistering is wrapped in try, so release does not throw when the receiver was never
        // registered or was already removed. Scanning and the scan listener are left to doStop.
        try {
            context?.unregisterReceiver(stateReceiver)
        } catch (ignore: Exception) {
        }
        receiverRegistered = false
        connectDialog?.let {
            // The connect dialog is dismissed only while it is added, and a dismiss failure is
            // printed rather than thrown.
            if (it.isAdded) {
                try {
                    it.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        deviceAdapter?.clearDevices()
        clearCache()
    }

    /**
     * Example of the order of checks: the first call scans with no checks. On a later call,
     * missing permission shows the scan-mode failure even if Bluetooth is also off, and Bluetooth
     * off with permission granted shows the callback-type failure.
     */
    private fun doStart() {
        Log.d(logTag, "doStart, firstTimeStart=$firstTimeStart, context=${context}")
        // 添加扫描监听
        BleScreenScanner.addListener(scanCallback)

        // 注册广播接收器，处理蓝牙开关状态变化
        try {
            // Registration happens only when setContext supplied a context. Without one, on/off
            // broadcasts are never received.
            context?.let {
                if (!receiverRegistered) {
                    ContextCompat.registerReceiver(
                        context,
                        stateReceiver,
                        IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
                    )
                    receiverRegistered = true
                }
            }
        } catch (ignore: Exception) {
        }
        if (firstTimeStart) {
            showScanning()
            startLoadingAnimation()
            // 第一次进来，直接启动扫描
            BleScreenScanner.startScanFromFragment(fragment)
            firstTimeStart = false
        } else {
            //非第一次，处理权限和蓝牙开关状态
            val hasPermission = BleScreenScanner.hasBluetoothPermissions()
            val isBluetoothOn = BleScreenScanner.isBluetoothEnabled()
            Log.d(logTag, "hasPermission=${hasPermission}, isBluetoothOn=${isBluetoothOn}")
            if (hasPermission && isBluetoothOn) {
                showScanning()
                startLoadingAnimation()
                BleScreenScanner.startScanFromFragment(fragment)
            } else if (!hasPermission) {
                showFailState(
                    BleScreenScanner.getScanModeValue(),
                    "doStart check not grant bluetooth permission"
                )
            } else if (!isBluetoothOn) {
                showFailState(
                    BleScreenScanner.getCallbackTypeValue(),
                    "doStart check bluetooth state off"
                )
            }
        }
    }

    /**
     * Stops scanning, detaches scanCallback so no further results reach the adapter, and cancels
     * the spinner. The visible panel and the list stay as they were.
     */
    fun doStop() {
        Log.d(logTag, "doStop")
        //停止扫描
        BleScreenScanner.stopScan()
        //移除扫描监听
        BleScreenScanner.removeListener(scanCallback)
        //停止动画
        stopLoadingAnimation()
    }

    fun getContext(): Context? {
        return context
    }

    fun getFragment(): Fragment {
        return fragment
    }

    fun getLoadingView(): ImageView? {
        return loadingImage
    }

    fun setContext(context: Context?) {
        this.context = context
    }

    fun bindViews(rootView: View) {
        // The loading view's id comes from another package's R, while the other ids come from this
        // app's R.
        loadingImage = rootView.findViewById(com.tencent.trtc.screenshare.R.id.loadingView)
        deviceList = rootView.findViewById(R.id.device_list)
        rootView.findViewById<View>(R.id.btn_look_mitee_id)?.setOnClickListener(::onLookIdClick)
        scanGroup = rootView.findViewById(R.id.scan_group)
        failGroup = rootView.findViewById(R.id.fail_group)
        failText = rootView.findViewById(R.id.fail_text)
        failButton = rootView.findViewById(R.id.fail_button)
        failButton?.setOnClickListener(::onRetryClick)
        // The adapter and the animation are created here. Before bindViews runs, start shows no
        // spinner and results have no adapter to land in.
        initDeviceList()
        initRotateAnimation()
    }

    fun start() {
        doStart()
    }

    fun clearCache() {
        // Access to the shared companion map is serialized on lock.
        synchronized(lock) {
            deviceCache.clear()
        }
    }

    private fun onLookIdClick(view: View) {
        // One dialog instance is created on first tap and shown again on later taps.
        if (lookIdDialog == null) {
            lookIdDialog = HowLookMiiteeIdDialog()
        }
        lookIdDialog?.show(fragment.childFragmentManager, "lookMiteId")
    }

    private fun onRetryClick(view: View) {
        Log.d(logTag, "btn onClick, curFailReason=$failReason, curFailMsg=$failMsg")
        // Both known fail codes restart the scan. This handler does not switch back to the
        // scanning panel itself, and a failReason of 0 or any other value does nothing.
        if (failReason == BleScreenScanner.getScanModeValue()
        ) {
            BleScreenScanner.startScanFromFragment(fragment)
        } else if (failReason == BleScreenScanner.getCallbackTypeValue()) {
            BleScreenScanner.startScanFromFragment(fragment)
        }
    }

    /**
     * 初始化设备列表视图
     *
     */
    private fun initDeviceList() {
        deviceList?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Uses a horizontal list with a 16dp decoration applied to each item.
        deviceList?.addItemDecoration(HorizontalItemDecoration(UI.dp2px(16)))
        deviceAdapter = BleScreenDeviceAdapter()
        deviceAdapter?.setItemClickListener(object : BleScreenDeviceAdapter.ItemClickListener {
            override fun onItemClick(miteeId: String?) {
                Log.d(logTag, "onItemClick: $miteeId")
                // One connect dialog is reused: the first tap creates it with the tapped id, and
                // later taps update the id before showing it again.
                if (connectDialog == null) {
                    connectDialog = BleScreenDeviceConnectDialog.newInstance(miteeId)
                } else {
                    connectDialog?.setMiteeId(miteeId)
                }
                connectDialog?.show(fragment.childFragmentManager, "BleScreenDeviceConnectDialog")
            }
        })
        deviceList?.adapter = deviceAdapter
    }

    /**
     * 初始化旋转动画
     *
     */
    private fun initRotateAnimation() {
        // Spins around the view's centre, 0 to 360 degrees every 2000 ms, restarting indefinitely
        // until stopLoadingAnimation cancels it.
        rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 2000
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }
    }

    /**
     * 切换为搜索中的状态
     */
    private fun showScanning() {
        // Resetting failReason to 0 makes the retry button do nothing while scanning is shown.
        failReason = 0
        failGroup?.visibility = View.GONE
        scanGroup?.visibility = View.VISIBLE
    }

    /**
     * 开始加载动画
     */
    private fun startLoadingAnimation() {
        // Nothing starts if bindViews has not created the animation or the loading view.
        rotateAnimation?.let {
            getLoadingView()?.startAnimation(it)
        }
    }

    /**
     * 停止加载动画
     */
    private fun stopLoadingAnimation() {
        rotateAnimation?.cancel()
    }

    // ActivityResult 处理方法
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(
            logTag,
            "BleScreenDeviceDialog onActivityResult, requestCode=$requestCode, resultCode=$resultCode, [OK=-1, CANCEL=0]"
        )
        // Only the scanner's enable-Bluetooth request code is handled. RESULT_OK rescans through
        // doStart, and any other result code shows the callback-type failure.
        if (requestCode == BleScreenScanner.getRequestEnableCode()) {
            if (Activity.RESULT_OK == resultCode) {
                // 用户打开了系统设置的蓝牙开关
                Log.d(logTag, "open bluetooth success, start scan now.")
                doStart()
            } else {
                // 用户没有打开系统设置的蓝牙开关
                Log.d(logTag, "open bluetooth fail, show fail msg now.")
                showFailState(
                    BleScreenScanner.getCallbackTypeValue(),
                    "open bluetooth fail, user canceled"
                )
            }
        }
    }


    private fun onScanResultBatch(data: BleScreenDeviceData?) {
        data?.let {
            // Each result hops to the IO dispatcher, takes lock, then posts back to Main. There
            // the decorations are invalidated and the adapter adds or updates the device, so
            // adapter changes happen only on the main thread.
            GlobalScope.launch(Dispatchers.IO) {
                synchronized(lock) {
                    GlobalScope.launch(Dispatchers.Main) {
                        deviceList?.invalidateItemDecorations()
                        deviceAdapter?.addOrUpdateDevice(it)
                    }
                }
            }
        }
    }

    // 显示失败界面
    private fun showFailState(reason: Int, msg: String?) {
        Log.d(logTag, "showFail, reason=${reason}, msg=${msg}")
        stopLoadingAnimation()
        scanGroup?.visibility = View.GONE //修改设备列表的界面状态
        //保存当前的失败原因，用于重试的判断
        failReason = reason
        failMsg = msg
        // Example: a reason equal to getScanModeValue shows the text_1 and retry_1 strings, and
        // getCallbackTypeValue shows the _2 pair. Any other reason keeps the previous texts, yet
        // the fail panel is still shown. A null context sets both texts to null.
        when {
            reason == BleScreenScanner.getScanModeValue() -> {
                failText?.text = context?.getString(R.string.scan_failed_text_1)
                failButton?.text = context?.getString(R.string.scan_failed_retry_1)
            }

            reason == BleScreenScanner.getCallbackTypeValue() -> {
                failText?.text = context?.getString(R.string.scan_failed_text_2)
                failButton?.text = context?.getString(R.string.scan_failed_retry_2)
            }
        }
        failGroup?.visibility = View.VISIBLE
    }
}
