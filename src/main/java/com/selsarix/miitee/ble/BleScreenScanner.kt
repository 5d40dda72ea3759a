/*
 * Scans for BLE advertisements that carry the broadcast service's UUID and reports each decoded id
 * to registered listeners. All state sits in the companion object, so there is one scanner per
 * process. Control goes from startScanFromFragment to startScan, then checkBluetoothPermissions,
 * then BluetoothPermissionCallback, which either asks to enable Bluetooth or calls
 * startScanInternal. After that, BleScanCallback results fan out to the listeners. stopScan resets
 * the flags and hosts and stops the platform scan with the same callback object, and every access
 * to the listener set holds lock.
 */
package com.selsarix.miitee.ble

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.os.Build
import android.os.ParcelUuid
import android.text.TextUtils
import android.util.Log

import androidx.fragment.app.Fragment

import com.selsarix.mitee.user.AppContextProvider
import com.selsarix.miitee.bleserver.broadcaster.MiiteeBLEBroadcastService
import com.selsarix.miitee.util.permission.PermissionCallback
import com.selsarix.miitee.util.permission.PermissionsUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.util.UUID

class BleScreenScanner {

    companion object {
        private const val logTag = "MiteeBLEScan"

        /**
         * scanMode is the errorCode passed to onScanError for a permission denial or a failed
         * enable request, and matchMode is the one passed for platform scan failures. callbackType
         * is only reachable through its getter.
         */
        private const val scanMode = 1
        private const val callbackType = 2
        private const val matchMode = 3

        /**
         * Request code for the enable-Bluetooth intent, and the code the host's onActivityResult
         * receives for its answer.
         */
        private const val requestEnableCode = 1001070

        /**
         * Fetched lazily in startScanFromFragment and kept afterwards. It stays null on a device
         * without an adapter.
         */
        private var bluetoothAdapter: BluetoothAdapter? = null
        /**
         * Becomes true in startScanInternal and false again only in stopScan; while it is true,
         * startScanFromFragment returns at once. A denied permission or a disabled adapter leaves
         * it false, so a later call tries again.
         */
        private var scanning: Boolean = false
        /**
         * Host used to launch the enable request, with activity tried before fragment. stopScan
         * clears both.
         */
        private var activity: Activity? = null
        private var fragment: Fragment? = null
        private val serviceUuid: UUID = UUID.fromString(MiiteeBLEBroadcastService.SERVICE_UUID)
        private val lock = Object()
        /**
         * A listener must not add or remove listeners from inside its own callback, because the
         * set is being iterated at that moment.
         */
        private val listeners: MutableSet<BleScanListener> = hashSetOf()
        private val discoveredDevices: MutableSet<BleScreenDeviceData> = hashSetOf()

        private var stopScanTimeOutJob = Runnable {
        }


        private val permissionCallback: PermissionCallback = BluetoothPermissionCallback()

        /**
         * Unlike startScanFromFragment, this does not check scanning or fetch the adapter. If the
         * adapter was never fetched, permissionGranted takes the enable-request branch.
         */
        fun startScan() {
            checkBluetoothPermissions(permissionCallback)
        }

        @SuppressLint("MissingPermission")
        private fun startScanInternal() {
            // Set before the asynchronous start, so a second startScanFromFragment call in between
            // is still refused.
            scanning = true
            val filters: MutableList<ScanFilter> = mutableListOf()
            val filter: ScanFilter = ScanFilter.Builder()
                .setServiceUuid(ParcelUuid(serviceUuid))
                .build()
            filters.add(filter)

            Log.d(logTag, "start scan, bluetooth bleScanner=${bluetoothAdapter?.bluetoothLeScanner}")
            // The platform scan starts on an IO coroutine, so this method returns before scanning
            // begins. Start failures come back later through onScanFailed.
            GlobalScope.launch(Dispatchers.IO) {
                val settings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                // Both branches start the scan the same way; on API 23 and later the settings also
                // ask for every matching advertisement to be reported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    settings.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    bluetoothAdapter?.bluetoothLeScanner?.startScan(filters, settings.build(), scanCallback)
                } else {
                    bluetoothAdapter?.bluetoothLeScanner?.startScan(filters, settings.build(), scanCallback)
                }
            }
        }

        class BluetoothPermissionCallback : PermissionCallback {

            override fun permissionDenied(permissions: Array<String>?) {
                Log.d(logTag, "-- bluetooth permissionDenied")
                synchronized(lock) {
                    listeners.forEach { listener ->
                        listener.onScanError(scanMode, "bluetooth permission denied")
                    }
                }
            }

            override fun permissionGranted(permissions: Array<String>?) {
                Log.d(
                    logTag,
                    "++ bluetooth all permissionGranted, can start scan."
                )
                // A missing adapter is treated like a disabled one. If neither activity nor
                // fragment is set, nothing is requested and no scan starts. Nothing in this class
                // restarts the scan after the user enables Bluetooth.
                if (bluetoothAdapter == null || !bluetoothAdapter!!.isEnabled) {
                    if (activity != null) {
                        requestEnableFromActivity(activity!!)
                    } else if (fragment != null) {
                        requestEnableFromFragment(fragment!!)
                    }
                } else {   // Bluetooth is already enabled, do ble scan.
                    startScanInternal()
                }
            }
        }

        class BleScanCallback : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                Log.d(logTag, "onScanResult : callbackType=$callbackType, result=$result}")
                val scanRecord = result?.scanRecord
                // Results without service data are dropped, since the id is read only from service
                // data.
                if (result == null || scanRecord == null || scanRecord.serviceData == null) {
                    return
                }

                // A new object is built for each result and no de-duplication happens here, so the
                // same device can be reported many times, each time with its latest rssi.
                val scanResult = BleScreenDeviceData()
                scanResult.rssi = result.rssi
                scanResult.miteeId = extractMiteeId(scanRecord)
                // Only a non-empty id reaches listeners; extractMiteeId returns null when the
                // service-data map is empty.
                if (!TextUtils.isEmpty(scanResult.miteeId)) {
                    synchronized(lock) {
                        listeners.forEach { listener -> listener.onDeviceFound(scanResult) }
                    }
                }
            }

            /**
             * No report delay is set in startScanInternal, so results arrive one at a time through
             * onScanResult.
             */
            override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            }

            override fun onScanFailed(errorCode: Int) {
                Log.d(logTag, "onScanFailed : $errorCode")
                synchronized(lock) {
                    listeners.forEach { listener -> listener.onScanError(matchMode, errorCode.toString()) }
                }
            }

            private fun extractMiteeId(scanRecord: ScanRecord?): String? {
                if (scanRecord?.serviceData == null) {
                    return null
                }
                // Only the first entry in the map's iteration order is read, and any other
                // service-data entries are ignored.
                val serviceData = scanRecord.serviceData
                val entrySet: MutableSet<MutableMap.MutableEntry<ParcelUuid, ByteArray>> =
                    serviceData.entries
                if (entrySet.iterator().hasNext()) {
                    val dataValue: ByteArray = entrySet.iterator().next().value
                    val intValue: Int = ByteUtils.readValue(dataValue, 1)
                    // The value is zero-padded in decimal: 42 gives "000042" and 1234567 gives
                    // "01234567". A value of six digits, or eight or more, is used unchanged.
                    val intText = when {
                        intValue.toString().length < 6 -> "0".repeat(6 - intValue.toString().length) + intValue.toString()
                        intValue.toString().length == 7 -> "0" + intValue.toString()
                        else -> intValue.toString()
                    }
                    return intText
                }
                return null
            }
        }

        fun getScanModeValue(): Int {
            return scanMode
        }

        fun getCallbackTypeValue(): Int {
            return callbackType
        }

        fun getMatchModeValue(): Int {
            return matchMode
        }

        fun getRequestEnableCode(): Int {
            return requestEnableCode
        }

        /**
         * The permission lists must match checkBluetoothPermissions. API 31 and later also need
         * BLUETOOTH_SCAN, and BLUETOOTH_CONNECT for the enable request.
         */
        fun hasBluetoothPermissions(): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PermissionsUtil.getInstance().hasPermissions(
                    AppContextProvider.context, arrayOf<String>(
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
            } else {
                PermissionsUtil.getInstance().hasPermissions(
                    AppContextProvider.context, arrayOf<String>(
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
            }
        }

        fun isBluetoothEnabled(): Boolean {
            // Asks the default adapter directly rather than the cached one, and gives false when
            // there is no adapter.
            return BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
        }

        @SuppressLint("MissingPermission")
        fun stopScan() {
            Log.d(logTag, ">>>>>>> stopScan.")
            // Resetting the flag and both hosts lets the next startScanFromFragment go through the
            // full permission check again.
            scanning = false
            activity = null
            fragment = null
            // The platform matches a scan by its callback, so this must be the same scanCallback
            // instance that startScanInternal passed.
            bluetoothAdapter?.bluetoothLeScanner?.stopScan(scanCallback)
            discoveredDevices.clear()
        }

        private fun requestEnableFromActivity(activity: Activity) {
            val enableBtIntent: Intent = Intent(ACTION_REQUEST_ENABLE)
            // Failures to launch the intent are only logged here, and listeners are not told.
            try {
                activity!!.startActivityForResult(enableBtIntent, requestEnableCode)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun requestEnableFromFragment(fragment: Fragment) {
            val enableBtIntent: Intent = Intent(ACTION_REQUEST_ENABLE)
            try {
                fragment!!.startActivityForResult(enableBtIntent, requestEnableCode)
            } catch (e: Exception) {
                e.printStackTrace()
                // Unlike the activity variant, a failed launch from a fragment is also reported to
                // listeners.
                synchronized(lock) {
                    listeners.forEach { listener ->
                        listener.onScanError(scanMode, "bluetooth enable request failed")
                    }
                }
            }
        }

        fun startScanFromFragment(fragment: Fragment) {
            Log.d(logTag, "startScan, isScanning=$scanning")
            if (scanning) {
                return
            }

            // Stored before the permission check so that permissionGranted can use it to launch
            // the enable request.
            this.fragment = fragment
            // Fetched once and reused on later calls.
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            }

            Log.d(
                logTag, "bluetooth adapter=" + bluetoothAdapter
                        + ", isEnabled=" + bluetoothAdapter?.isEnabled
            )
            startScan()
        }

        /**
         * 蓝牙扫描回调
         */
        private val scanCallback: BleScanCallback = BleScanCallback()


        /**
         * The list asked for here matches hasBluetoothPermissions. The outcome comes back only
         * through the given callback's permissionGranted or permissionDenied.
         */
        fun checkBluetoothPermissions(listener: PermissionCallback) {
            Log.d(logTag, "check bluetooth permission android sdk version=" + Build.VERSION.SDK_INT)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PermissionsUtil.getInstance().requestPermissions(
                    AppContextProvider.context, listener,
                    arrayOf<String>(
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
            } else {
                PermissionsUtil.getInstance().requestPermissions(
                    AppContextProvider.context, listener,
                    arrayOf<String>(
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
            }
        }

        /**
         * The set ignores a listener that is already present, so adding it twice still gives one
         * callback per event.
         */
        fun addListener(listener: BleScanListener) {
            synchronized(lock) {
                listeners.add(listener)
            }
        }

        fun removeListener(listener: BleScanListener) {
            synchronized(lock) {
                listeners.remove(listener)
            }
        }


    }

    /**
     * This class always passes a non-null device to onDeviceFound. errorCode is one of the values
     * exposed by getScanModeValue and getMatchModeValue.
     */
    interface BleScanListener {
        fun onDeviceFound(device: BleScreenDeviceData?)
        fun onScanError(errorCode: Int, errorText: String)
    }
}
