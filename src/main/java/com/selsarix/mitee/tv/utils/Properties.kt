/*
 * Provides top-level helpers that report device facts: Bluetooth advertising support, dongle
 * detection, protocol version, the wlan0 MAC address, network state, a pseudo ID and the OS build
 * number. The two lazy values are computed once, on first access. The MAC address is cached after
 * the first non-empty read. System properties are read through reflection and fall back to the
 * given default on any exception.
 */
package com.selsarix.mitee.tv.utils

import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.text.TextUtils
import android.util.Log
import java.net.NetworkInterface
import java.util.Collections

/**
 * The value is fixed after first access, so later Bluetooth on/off changes are not reflected; it
 * needs Bluetooth enabled and multiple-advertisement support.
 */
val bluetoothEnable by lazy {
    BluetoothAdapter.getDefaultAdapter().isEnabled
            && BluetoothAdapter.getDefaultAdapter().isMultipleAdvertisementSupported
}

/**
 * 根据系统属性中默认主页的包名和Activity名判断是否为dongle设备。
 */
val dongleFlag by lazy {
    // Both properties must match exactly; a missing property reads as the empty default and fails
    // the check.
    getSystemProperty("persist.service.homepage.pkg", "") == "com.selsarix.dongle.launcher" &&
            getSystemProperty("persist.service.homepage.cls", "") == "com.selsarix.dongle.launcher.home.HomeActivity"
}

fun getSystemProperty(key: String?, defaultValue: String): String {
    return try {
        // SystemProperties is not public API, so it is reached by reflection; a missing class or
        // method, or any invoke error, returns defaultValue.
        val spClz = Class.forName("android.os.SystemProperties")
        val method = spClz.getMethod("get", String::class.java, String::class.java)
        method.invoke(null, key, defaultValue) as String
    } catch (e: Exception) {
        defaultValue
    }
}

/**
 * 返回协议版本号中最后一个"."之后的部分
 */
fun getTrailingSegment(): String {
    val version = getProtocolVersion().let {
        val v = it
        val index = v.lastIndexOf(".")
        // For example, "1.2.3" gives "3", while "1" has no dot and is returned whole; ".5" has its
        // dot at index 0 and is also returned whole.
        if (index > 0) v.substring(index + 1) else v
    }
    return version
}

fun getProtocolVersion(): String {
    // 协议版本号
    return "1"
}

private var cachedMacAddress: String = ""

/**
 * 获取mac地址（去掉冒号），结果会被缓存
 */
fun getMacAddress(): String {
    // Only an empty cache triggers a hardware read, so a read that returned empty is retried on
    // the next call.
    if (TextUtils.isEmpty(cachedMacAddress)) {
        kotlin.run {
            cachedMacAddress = readWlanMacAddress().replace(":","")
            Log.d("Mitee", "getMac(), from hardware = $cachedMacAddress")
        }
    }
    return cachedMacAddress
}

/**
 * 获取无线网卡地址
 */
private fun readWlanMacAddress(): String {
    try {
        Collections.list(NetworkInterface.getNetworkInterfaces()).forEach {
            if (it.name.equals("wlan0", true)) {
                // A wlan0 interface with no hardware address returns empty at once, ending the
                // whole search.
                val hardwareAddress: ByteArray = it.hardwareAddress ?: return ""
                val stringBuilder = StringBuilder()
                for (i in hardwareAddress.indices) {
                    // Each byte becomes two uppercase hex digits plus a colon, so
                    // "0A:1B:2C:3D:4E:5F" later turns into "0A1B2C3D4E5F" once colons are
                    // stripped.
                    stringBuilder.append(String.format("%02X:", hardwareAddress[i]))
                }
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.deleteCharAt(stringBuilder.length - 1)
                }
                return stringBuilder.toString()
            }
        }
    } catch (e: Exception) {
        // Errors while listing interfaces are printed, and the method then returns an empty
        // string.
        e.printStackTrace()
    }
    // This is also reached when no interface is named wlan0, with the name compared ignoring case.
    return ""
}

/**
 * 检查当前网络是否连接。
 */
fun isNetworkConnected(): Boolean {
    return NetworkUtils3.isConnected()
}

/**
 * 获取设备伪唯一ID
 */
fun getUniquePseudoId(): String {
    return DeviceIdentity.getUniquePsuedoID()
}

/**
 * 系统版本号（构建增量号）
 */
fun getOsVersion(): String {
    return Build.VERSION.INCREMENTAL
}
