/*
 * Logs a message and its throwable at error level under the given tag.
 */
package com.selsarix.miitee.util;

import android.util.Log;

public class AndroidUtil {
    public static void printException(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
