/*
 * Holds constant labels for the IM and RTC login functions and a log tag.
 */
package com.selsarix.miitee.homepage;

public class MiteeRtcHelper {

    public static final String FUNC_IM = "IM"; //IM登录
    public static final String FUNC_RTC = "RTC"; //RTC登录
    static final String TAG = "MiteeRtc";
}
