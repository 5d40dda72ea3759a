/*
 * Static host brand and model read from Build when the class loads; osVersion stays 0 until
 * something assigns it.
 */
package com.selsarix.mitee.http.data.device;

import android.os.Build;

public class MiteeDeviceInfo {
    public static String BRAND = Build.BRAND;
    public static String MODEL = Build.MODEL;
    public static long osVersion;
}
