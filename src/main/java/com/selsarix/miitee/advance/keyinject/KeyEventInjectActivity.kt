/*
 * Finds a BLE peripheral whose advertised service data equals an ID the user types, connects to it
 * over GATT, and writes a number to one characteristic each time an on-screen key button is
 * pressed. A connect click saves the ID and calls prepareScan. That leads to a permission request,
 * then to the enable-Bluetooth dialog if Bluetooth is off, and finally to startBleScan, which
 * starts a filtered scan. scanCallback stores the matching device and calls connectDevice, which
 * stops the scan, opens GATT and requests service discovery on a worker thread. The GATT callbacks
 * call refreshGatt, which looks up the characteristic that sendKey writes to. The device, gatt and
 * characteristic fields are shared by all these steps and are touched from the main thread, worker
 * threads and Bluetooth callbacks.
 */
package com.selsarix.miitee.advance.keyinject

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.ParcelUuid
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.login.view.CommonTitleBar
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.permission.PermissionCallback
import com.selsarix.miitee.util.permission.PermissionsUtil
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.user.AppContextProvider
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class KeyEventInjectActivity: BaseActivity() {

    val TAG = "MiteeKeyInject"

    /**
     * The private helpers here take the activity as an argument and forward to its private
     * members, which the companion is allowed to reach.
     */
    companion object {

        /**
         * Public entry point to this screen; every other companion function is private.
         */
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, KeyEventInjectActivity::class.java)
            // This flag must be set if you start new activity outside
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(intent)
        }

        private fun startConnect(activity: KeyEventInjectActivity) {
            activity.connectDevice()
        }

        private fun getBluetoothAdapter(activity: KeyEventInjectActivity) = activity.bluetoothAdapter

        private fun getScanCallback(activity: KeyEventInjectActivity) = activity.scanCallback

        private fun startScan(activity: KeyEventInjectActivity) {
            activity.startBleScan()
        }

        /**
         * Runs on a ThreadUtils2 worker. stopScan also disconnects and closes any earlier gatt, so
         * a retry from the 133 path starts from a new connection. The 200 ms pause separates the
         * stop from the new connect, which is queued as another task.
         */
        private fun connectAfterStop(activity: KeyEventInjectActivity) {
            activity.stopScan()

            Thread.sleep(200)

            ThreadUtils2.execute {connectAndDiscover(activity)}
        }

        /**
         * Connects using gattHandler for the callbacks, and from API 23 on requests the LE
         * transport explicitly. If device is still null, gatt becomes null and the later
         * discoverServices call is skipped by the safe call.
         */
        private fun connectAndDiscover(activity: KeyEventInjectActivity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.gatt = activity.device?.connectGatt(activity, false, activity.gattHandler, BluetoothDevice.TRANSPORT_LE)
            } else {
                activity.gatt = activity.device?.connectGatt(activity, false, activity.gattHandler)
            }
            Log.d(activity.TAG, "after call connectGatt, ret mGatt=${activity.gatt}")

            // Service discovery is also tried after a fixed one second wait on this thread; the
            // connected callback starts it once the link is up.
            Thread.sleep(1000)
            val ret = activity.gatt?.discoverServices()
            Log.d(activity.TAG, "call discoverServices ret=$ret")
        }

        /**
         * Called from both onConnectionStateChange and onServicesDiscovered, so refreshGatt can
         * run several times per connection, and each run re-reads the characteristic.
         */
        private fun onGattReady(activity: KeyEventInjectActivity, gatt: BluetoothGatt?) {
            activity.refreshGatt(gatt)
        }

        /**
         * Maps each key button to the number passed to sendKey; for example, Up passes 19, which
         * is written to the device as the text "19". Ids not listed are ignored.
         */
        private fun onKeyClick(activity:KeyEventInjectActivity, v: View) {
            when (v.id) {
                R.id.btn_inject_home -> {
                    activity.sendKey(3)
                }
                R.id.btn_inject_left -> {
                    activity.sendKey(21)
                }
                R.id.btn_inject_right -> {
                    activity.sendKey(22)
                }
                R.id.btn_inject_up -> {
                    activity.sendKey(19)
                }
                R.id.btn_inject_down -> {
                    activity.sendKey(20)
                }
                R.id.btn_inject_ok -> {
                    activity.sendKey(23)
                }
                R.id.btn_inject_back -> {
                    activity.sendKey(4)
                }
                R.id.btn_inject_volup -> {
                    activity.sendKey(24)
                }
                R.id.btn_inject_voldown -> {
                    activity.sendKey(25)
                }
                R.id.btn_inject_menu -> {
                    activity.sendKey(82)
                }
                R.id.btn_inject_voice -> {
                    activity.sendKey(769)
                }
                else -> {}
            }
        }

        /**
         * A search starts only when no device has been found yet. The ID is captured here, so
         * editing the field later does not change what scanCallback matches.
         */
        private fun onConnectClick(activity: KeyEventInjectActivity, v: View) {
            if (activity.device == null) {
                activity.inputBleId = activity.inputField?.text.toString()
                activity.statusView?.text = "当前状态：扫描设备中"
                activity.prepareScan()
            } else {
                ToastHelper.getInstance().show("")
            }
        }

        /**
         * Called from permissionHandler with the same activity for both arguments; the second one
         * launches the enable dialog.
         */
        private fun requestEnable(activity: KeyEventInjectActivity, activity1: Activity) {
            activity.requestBluetoothEnable(activity1)
        }
    }

    var statusView: TextView? = null
    private var inputField: EditText? = null
    var connectButton: Button? = null
    var inputBleId: String? = null

    /**
     * Set by scanCallback on a match. onConnectClick treats non-null as already found and does not
     * scan again.
     */
    var device: BluetoothDevice? = null

    /**
     * Write target for sendKey. It stays null until refreshGatt finds the service and
     * characteristic, so key presses before that send nothing.
     */
    var characteristic: BluetoothGattCharacteristic? = null//定义属性

    private var bluetoothAdapter: BluetoothAdapter? = null//蓝牙适配器
    /**
     * Assigned on a worker thread in connectAndDiscover; stopScan closes it and sets it back to
     * null.
     */
    private var gatt: BluetoothGatt? = null

    private var scanning: Boolean = false//是否正在扫描设备

    /**
     * Request code sent with the enable-Bluetooth intent and checked in onActivityResult to pick
     * out that result.
     */
    private val requestEnableCode = 1001070

    /**
     * Called from scanCallback and from the 133 retry. The stop, wait and connect steps block, so
     * they run on a ThreadUtils2 worker rather than the calling thread.
     */
    private fun connectDevice() {
        Log.d(TAG, "connectGatt device=${device}, inputBleId=${inputBleId}")

        ThreadUtils2.execute {connectAfterStop(this)}
    }

    /**
     * Shared by every key button registered in onCreate; onKeyClick tells them apart by view id.
     */
    private val clickListener = View.OnClickListener {onKeyClick(this, it)}

    /**
     * Only advertisements carrying the filtered service UUID reach scanCallback, and the scan is
     * started on an IO coroutine. From API 23 on, CALLBACK_TYPE_ALL_MATCHES reports every matching
     * advertisement. If the adapter or its LE scanner is null, nothing starts and no error is
     * shown.
     */
    private fun startBleScan() {
        var serviceUuid = UUID.fromString("0000180a-1111-2222-0000-123456780000")
        var scanFilterList: MutableList<ScanFilter> = ArrayList(1)
        var scanFilter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid(serviceUuid))
            .build()
        scanFilterList.add(scanFilter)

        Log.d(TAG, "++ start scan, bluetooth bleScanner=${bluetoothAdapter?.bluetoothLeScanner}")

        GlobalScope.launch (Dispatchers.IO) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getBluetoothAdapter(this@KeyEventInjectActivity)?.bluetoothLeScanner?.startScan(scanFilterList,
                    ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build(),
                    getScanCallback(this@KeyEventInjectActivity))
            } else {
                getBluetoothAdapter(this@KeyEventInjectActivity)?.bluetoothLeScanner?.startScan(scanFilterList,
                    ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(),
                    getScanCallback(this@KeyEventInjectActivity))
            }
        }
    }

    /**
     * Receives the result of the request in checkPermission. A denial only logs, so the status
     * line keeps the scanning text. On a grant, scanning starts at once if Bluetooth is on;
     * otherwise the enable dialog opens and onActivityResult continues the flow.
     */
    private val permissionHandler: PermissionCallback = object : PermissionCallback {
        override fun permissionDenied(permissions: Array<String>?) {
            Log.d(TAG, "-- bluetooth permissionDenied")
        }

        override fun permissionGranted(permissions: Array<String>?) {
            Log.d(TAG, "++ bluetooth all permissionGranted, can start scan, is bluetooth enabled=${getBluetoothAdapter(this@KeyEventInjectActivity)?.isEnabled}")

            if (getBluetoothAdapter(this@KeyEventInjectActivity)?.isEnabled == true) {
                startScan(this@KeyEventInjectActivity)
            } else {
                requestEnable(this@KeyEventInjectActivity, this@KeyEventInjectActivity)
            }
        }
    }

    /**
     * Used before connecting and on teardown. Besides stopping the scan, it disconnects, closes
     * and drops the current gatt, so it has to run before a new connectGatt, never after it.
     */
    private fun stopScan() {
        Log.d(TAG, "-- stopScan")

        scanning = false

        // This must be the same callback instance passed to startScan, or the scan is not stopped.
        bluetoothAdapter?.bluetoothLeScanner?.stopScan(scanCallback)

        gatt?.disconnect()
        gatt?.close()
        gatt = null
    }

    private val gattHandler: BluetoothGattCallback = object :BluetoothGattCallback(){
        override fun onCharacteristicRead(
            gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?,
            status: Int) {
            Log.d(TAG, "onCharacteristicRead, characteristic=$characteristic, status=$status")

            super.onCharacteristicRead(gatt, characteristic, status)
        }

        // Only logs the status; nothing else reacts to a failed key write.
        override fun onCharacteristicWrite(gatt: BluetoothGatt?,
                                           characteristic: BluetoothGattCharacteristic?, status: Int) {

            Log.d(TAG, "onCharacteristicWrite, characteristic=$characteristic, status=$status")

            super.onCharacteristicWrite(gatt, characteristic, status)
        }

        // On a success status, refreshGatt runs whatever the new state is; only STATE_CONNECTED
        // also starts discovery, whose result arrives in onServicesDiscovered. Status 133 triggers
        // a full retry: a 200 ms sleep on this callback thread, then connectDevice, which closes
        // this gatt and connects again. Other failing statuses are only logged.
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)

            Log.d(TAG, "onConnectionStateChange, status=$status, newState=$newState, [GATT_SUCCESS=0, STATE_CONNECTED=2]")

            if (status == BluetoothGatt.GATT_SUCCESS) {
                onGattReady(this@KeyEventInjectActivity, gatt)
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt?.discoverServices()
                }
            } else if (status == 133) {
                Log.d(TAG, "cause status is 133, re connectGatt again.")

                Thread.sleep(200)

                startConnect(this@KeyEventInjectActivity)
            }
        }

        // Services become usable only after discovery succeeds, so this call is where refreshGatt
        // can find the characteristic; the earlier calls from onConnectionStateChange may leave it
        // null.
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)

            Log.d(TAG, "onServicesDiscovered, status=$status [GATT_SUCCESS=0, STATE_CONNECTED=2]")

            if (status == BluetoothGatt.GATT_SUCCESS) {
                onGattReady(this@KeyEventInjectActivity, gatt)
            }
        }
    }

    /**
     * Batch results and scan failures are only logged; all matching happens in onScanResult.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onBatchScanResults(result: MutableList<ScanResult>?) {
            Log.d(TAG, "onBatchScanResults : $result")

        }

        override fun onScanFailed(errorCode: Int) {
            Log.d(TAG, "onScanFailed : $errorCode")
        }

        // Decodes each service-data value as UTF-8 and compares it with the typed ID using
        // TextUtils.equals, which needs identical text. For example, typing AB12 matches an entry
        // whose bytes spell AB12. On the first match it stores the device, sets the status on the
        // main thread and starts connecting. The loop then stops, but the scan keeps reporting
        // until connectAfterStop stops it.
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            Log.d(TAG, "onScanResult : callbackType=${callbackType}, result=${result}}")

            val scanRecord = result?.scanRecord

            val map = scanRecord?.serviceData
            if (map != null) {
                Log.d(TAG, "print service data.")
                for ((k, v) in map) {
                    val value = v.toString(Charsets.UTF_8)
                    Log.d(TAG, "${k} --> ${value}, inputBleId=$inputBleId")
                    if (TextUtils.equals(inputBleId, value)) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            statusView?.text = "当前状态：已发现设备，连接中"
                        }

                        device = result?.device
                        startConnect(this@KeyEventInjectActivity)

                        break
                    }
                }
            }
        }
    }

    /**
     * The permission outcome, delivered to permissionHandler, decides whether scanning starts;
     * this method only makes the request.
     */
    fun checkPermission() {
        Log.d(TAG, "check bluetooth permission android sdk version=${Build.VERSION.SDK_INT}")//31、Build.VERSION_CODES.S

        // From API 31 on, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are requested as well. Both branches ask for location too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionsUtil.getInstance().request(AppContextProvider.context, permissionHandler,
                arrayOf(
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
        } else {
            PermissionsUtil.getInstance().request(AppContextProvider.context, permissionHandler,
                arrayOf(
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
        }
    }

    /**
     * Only the enable-Bluetooth result is handled. If the user accepts, prepareScan runs again and
     * asks for permissions before scanning; if the user refuses, stopScan clears scan and
     * connection state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult, requestCode=${requestCode}, resultCode=${resultCode}, [OK=${Activity.RESULT_OK}, CANCEL=${Activity.RESULT_CANCELED}]")

        if (requestCode == requestEnableCode) { // blue tooth
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "open bluetooth success, start scan now.")

                prepareScan()
            } else {
                Log.d(TAG, "open bluetooth fail, show fail msg now.")

                stopScan()
            }
        }
    }

    /**
     * The connect button starts disabled and is enabled only once the ID field holds at least four
     * characters. Every key button shares clickListener, and the left title-bar action closes the
     * screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.advance_keyevent_inject_activity)

        val ctb = findViewById<CommonTitleBar>(R.id.ctb)
        ctb?.setOnClickListener(object : CommonTitleBar.TitleClickListener{
            override fun onClick(position: CommonTitleBar.ClickPosition?) {
                if (position == CommonTitleBar.ClickPosition.LEFT) {
                    finish()
                }
            }
        })

        statusView = findViewById(R.id.tv_inject_status)
        inputField = findViewById(R.id.et_inject_input)
        connectButton = findViewById(R.id.btn_inject_connect)
        connectButton?.isEnabled = false

        connectButton?.setOnClickListener{onConnectClick(this@KeyEventInjectActivity, it)}
        inputField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // For example, "AB1" keeps the button off and "AB12" turns it on; a null Editable
                // counts as length 0.
                connectButton?.isEnabled = s?.length?:0 >= 4
            }
        })

        findViewById<Button>(R.id.btn_inject_home).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_inject_menu).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_inject_back).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_inject_up).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_inject_left).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_inject_ok).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_inject_right).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_inject_down).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_inject_volup).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_inject_voldown).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_inject_voice).setOnClickListener(clickListener)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the scanner registration and the GATT connection, both of which hold callbacks
        // that refer to this activity.
        stopScan()
    }

    /**
     * Fetches the default adapter on the first call only and reuses it afterwards; the single
     * filter in scanFilters is added at that same time. The permission check, and so scanning,
     * starts only while scanning is false.
     */
    fun prepareScan() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

            var serviceUuid = UUID.fromString("0000180a-1111-2222-0000-123456780000")
            scanFilters.add(
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(serviceUuid))
                    .build()
            )

        }

        if (!scanning) {
            checkPermission()
        }
    }

    private val scanFilters: MutableList<ScanFilter> = ArrayList(1)

    /**
     * Writes the key as its decimal text; for example, 769 becomes the three characters "769".
     * Nothing is sent while characteristic is null, and the write status comes back in
     * onCharacteristicWrite.
     */
    private fun sendKey(key:Int) {
        Log.d(TAG, "inputKey : $key")

        if (characteristic != null) {
            Log.d(TAG, "mGatt write keyCode: $key")
            characteristic?.setValue(key.toString())
            gatt?.writeCharacteristic(characteristic)
        }
    }

    /**
     * Shows the system dialog asking the user to turn Bluetooth on, and the answer arrives in
     * onActivityResult under requestEnableCode. If the dialog cannot launch, the error is only
     * printed and the flow stops there.
     */
    private fun requestBluetoothEnable(activity: Activity) {
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        try {
            activity.startActivityForResult(
                intent,
                requestEnableCode
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calls a declared method named refresh on BluetoothGatt through reflection; if the lookup or
     * the call throws, the error is logged and the method carries on. It then looks up the service
     * and characteristic by fixed UUIDs and stores the result in characteristic, which is null if
     * either is missing. Finally it posts the success or failure text to the status line on the
     * main thread.
     */
    private fun refreshGatt(gatt: BluetoothGatt?) {
        try {
            val localMethod = BluetoothGatt::class.java.getDeclaredMethod("refresh")
            localMethod.setAccessible(true)
            Log.d(TAG, "gatt call refresh method")

            localMethod.invoke(gatt)
        } catch (localException: Exception) {
            Log.d(TAG, "gatt call refresh method fail: $localException")
        }

        val serviceList = gatt?.services
        Log.d(TAG, "serviceList=$serviceList")

        if (serviceList != null) {
            for (service in serviceList) {
                Log.d(TAG, "service : $service")
            }
        }

        // Null when gatt is null or no matching service has been discovered yet.
        val deviceInfoService: BluetoothGattService? =
            gatt?.getService(UUID.fromString("0000180a-1111-2222-0000-123456780000"))
        Log.d(TAG, "deviceInfoService=$deviceInfoService")

        characteristic =
            deviceInfoService?.getCharacteristic(UUID.fromString("ddddeeee-1111-2222-0000-123456780005"))
        Log.d(TAG, "characteristic=$characteristic")

        lifecycleScope.launch(Dispatchers.Main) {
            statusView?.text = "当前状态：" + if (characteristic != null) "连接成功" else "连接失败"
        }
    }


}
