/*
 * Wraps Android Log so that verbose and debug messages are written only when debug logging is on,
 * while info, warn, error and wtf messages are always written.
 */
package com.selsarix.miitee.util.logger;

import android.util.Log;

import com.selsarix.mitee.user.UserGlobal;
import com.selsarix.mitee.user.utils.SpUtil;

public class SSLog {
    private static boolean debug;


    static {
        // Computed once when the class loads, so changing the preference later takes effect only
        // in a new process.
        debug = initDebug();
    }

    public static void v(String tag, String data) {
        if (debug) {
            Log.v(tag, data);
        }
    }

    public static void d(String tag, String data) {
        if (debug) {
            Log.d(tag, data);
        }
    }

    public static void i(String tag, String data) {
        Log.i(tag, data);
    }

    public static void w(String tag, String data) {
        Log.w(tag, data);
    }

    public static void e(String tag, String data) {
        Log.e(tag, data);
    }

    public static void wtf(String tag, String data) {
        Log.wtf(tag, data);
    }

    public static boolean isLogEnable() {
        return debug;
    }

    private static boolean initDebug() {
        // Enabled for debug builds, for builds not in publish mode, or when the "ss_log_debug"
        // preference is true.
        boolean log = SmartConstans.getBuildInfo().debug || (!SmartConstans.getBuildInfo().publishMode) ||
                SpUtil.getBoolean(UserGlobal.appContext, "ss_log_debug", false);
        Log.d("SSLog", "log debug : " + log);
        return log;
    }
}
