/*
 * Request body describing this device for registration. Most fields copy android.os.Build values;
 * the rest copy the static x-prefixed fields, which must be set before a body is constructed
 * because the copy happens only at construction.
 */
package com.selsarix.mitee.http.device;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class RegisterDeviceIdBody implements Serializable {

    /**
     * Process-wide values read by each new instance; changing them later does not touch bodies
     * already built.
     */
    public static String xAndroidId = "";
    public static String xBarcode = "";
    public static String xDeviceId = "";
    public static String xDisplay = "";
    public static String xImei = "";
    public static String xMac = "";
    public static int xPlatform = 9;
    public static String xSerial = "";

    public int platform = xPlatform;
    public String brand = Build.BRAND;
    public String model = Build.MODEL;
    public String board = Build.BOARD;
    public String cpu_abi = Build.CPU_ABI;
    public String device = Build.DEVICE;
    /**
     * An empty or null xDisplay falls back to Build.DISPLAY; for example, xDisplay left as ""
     * yields Build.DISPLAY.
     */
    public String display = TextUtils.isEmpty(xDisplay) ? Build.DISPLAY : xDisplay;
    public String host = Build.HOST;
    public String id = Build.ID;
    public String manufacturer = Build.MANUFACTURER;
    public String product = Build.PRODUCT;
    public String tags = Build.TAGS;
    public String type = Build.TYPE;
    public String user = Build.USER;

    /**
     * Each of these starts as the matching static value, so a body built before the statics are
     * set carries those initial values.
     */
    public String genImei = xImei;
    @Nullable
    public String deviceId = xDeviceId;
    @Nullable
    public String serial = xSerial;
    @Nullable
    public String mac = xMac;
    @Nullable
    public String android_id = xAndroidId;
    @Nullable
    public String barcode = xBarcode;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
