/*
 * Holds process-wide static settings: the Context and server name that UserInfoHelper uses to
 * build storage keys, a meeting flag, and a test-server switch that selects the IM and TRTC app
 * ids.
 */
package com.selsarix.mitee.user;

import android.content.Context;
import android.util.Log;

public class UserGlobal {
    /**
     * Must be assigned before any UserInfoHelper call, because every read and write there passes
     * it to SpUtil.
     */
    public static  Context appContext;
   /**
    * Volatile, so a write on one thread is seen by reads on others; the other statics here carry
    * no such guarantee.
    */
   public static volatile boolean isUserInMeeting = false;
    /**
     * Prefixes every UserInfoHelper storage key, so changing it points reads and writes at a
     * different set of stored entries.
     */
    public static String server = "release";

    private static boolean isTestServer;

    public static boolean isTestServer() {
        return isTestServer;
    }

    //测试服务器
    public static void setIsTestServer(boolean testServer) {
        Log.d("Mitee","**** set isTestServer : "+testServer);
        isTestServer = testServer;
    }

    /**
     * Both app-id getters branch on the same flag and return the same pair of values, so the IM
     * and TRTC ids always match.
     */
    public static int getImAppId() {
        if (isTestServer) {
            return 1400000001;
        } else {
            return 1400000002;
        }
    }

    public static int getTrtcAppId() {
        if (isTestServer) {
            return 1400000001;
        } else {
            return 1400000002;
        }
    }

}
