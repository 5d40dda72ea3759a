/*
 * Classifies the device from its UI mode, the touchscreen feature and dongleFlag. The box and
 * special checks split TV devices by touch, so at most one of them is true, and both are false off
 * TV. The network checks hand on to NetworkUtil.
 */
package com.selsarix.mitee.tv.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import com.selsarix.miitee.util.network.NetworkUtil
import com.selsarix.mitee.user.UserGlobal

/**
 * What kind of large screen the device is. A TV device is one in Android's television UI mode, or
 * a dongle (see dongleFlag); a box is a TV device without a touch screen, and a special device one
 * with a touch screen (an interactive panel). A pure receiver is the dongle.
 */
object DeviceTypeChecker {

    fun isTvDevice(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
                Configuration.UI_MODE_TYPE_TELEVISION || dongleFlag

    fun isTvDevice(): Boolean = isTvDevice(UserGlobal.appContext)

    fun isTv(context: Context): Boolean = isTvDevice(context)

    private fun hasTouchScreen(): Boolean =
        UserGlobal.appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)

    fun isBoxDevice(): Boolean = isTvDevice() && !hasTouchScreen()

    fun isSpecialDevice(): Boolean = isTvDevice() && hasTouchScreen()

    fun isPureWvr(): Boolean = dongleFlag

    /**
     * The setup guide pairs over Bluetooth LE, so it is shown only where LE advertising works.
     */
    fun shouldShowGuide(): Boolean = bluetoothEnable

    fun hasNetwork(context: Context?): Boolean = NetworkUtil.isConnected(context)

    fun isNetworkAvailable(context: Context?): Boolean = NetworkUtil.isConnected(context)
}
