/*
 * Builds the parameter maps for screen API calls, each a fresh map over the common appkey and time
 * pair.
 */
package com.selsarix.mitee.http.utils;

import java.util.HashMap;

/**
 * Queries of the screen API: the app key, the time in seconds and what each call names.
 */
public class ScreenHelper {

    public static HashMap<String, String> getValidCode(String appKey) {
        HashMap<String, String> params = new HashMap<>();
        // A null app key, auth code or token is sent as an empty value rather than left out.
        params.put("appkey", appKey == null ? "" : appKey);
        // Integer division drops the milliseconds; for example, 12345 ms gives "12".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    public static HashMap<String, String> getRegisterLogin(String authCode, String appKey) {
        HashMap<String, String> params = getValidCode(appKey);
        params.put("auth_code", authCode == null ? "" : authCode);
        return params;
    }

    public static HashMap<String, String> getQRCode(String screenToken, String appKey) {
        HashMap<String, String> params = getValidCode(appKey);
        params.put("access_token", screenToken == null ? "" : screenToken);
        return params;
    }
}
