// Stand-in for the WebRTC Android library (org.webrtc), whose native codecs and renderer cannot run here:
// its log, written to logcat.
package org.webrtc;

import android.util.Log;

public class Logging {
    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
