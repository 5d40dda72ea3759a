/*
 * Building an instance copies the Android ID, MAC address and device id into
 * RegisterDeviceIdBody's static fields. Those fields hold these values only once an instance has
 * been built.
 */
package com.selsarix.mitee.tv

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.selsarix.mitee.http.device.RegisterDeviceIdBody
import com.selsarix.mitee.tv.utils.DeviceIdentity
import com.selsarix.mitee.tv.utils.getMacAddress

/**
 * Fills the device details the large screen reports with (RegisterDeviceIdBody's x* values) from
 * the device.
 */
class DeviceHelper(context: Context) {
    init {
        // A null ANDROID_ID is stored as an empty string.
        @SuppressLint("HardwareIds")
        RegisterDeviceIdBody.xAndroidId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        RegisterDeviceIdBody.xMac = getMacAddress()
        RegisterDeviceIdBody.xDeviceId = DeviceIdentity.getDeviceId()
    }
}
