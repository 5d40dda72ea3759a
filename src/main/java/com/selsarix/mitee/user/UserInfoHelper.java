/*
 * Caches the selsarix token and the Mitee, dongle and IM user records in static fields, and
 * mirrors each to storage through SpUtil. Each save sets the cache and writes the value, storing
 * an empty string for null. Each get returns the cache, reloading from storage only while the
 * cache is null or empty; the three records are parsed as JSON with fastjson. The caches are not
 * keyed by server, so after UserGlobal.server changes, a getter keeps returning the value already
 * loaded until it is saved again.
 */
package com.selsarix.mitee.user;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selsarix.mitee.user.utils.SpUtil;

public class UserInfoHelper {
    private static MiteeUserInfo miteeUserInfo;
    private static DongleUserInfo dongleUserInfo;
    private static ImUserInfo imUserInfo;
    private static String selsarixToken;

    private static String TAG = "MiteeUser";
    /**
     * Keys are UserGlobal.server plus a suffix; for example, with server "release" the token is
     * stored under "release_selsarix_user_token".
     */
    private static String key_selsarix = "_selsarix_user_token";
    private static String key_dongle = "_dongle_user_info";
    private static String key_mitee = "_mitee_user_info";
    private static String key_im = "_im_user_info";

    public static void saveSelsarixToken(String selsarixToken) {
        UserInfoHelper.selsarixToken = selsarixToken;
        // Logs only whether a token was given, not its value.
        Log.d(TAG, ">>>> saveSelsarixToken : " + (selsarixToken != null));
        // Null is stored as an empty string, which getSelsarixToken treats as absent.
        if (UserInfoHelper.selsarixToken == null) {
            SpUtil.putString(UserGlobal.appContext,UserGlobal.server+key_selsarix, "");
        } else {
            SpUtil.putString(UserGlobal.appContext,UserGlobal.server+key_selsarix, UserInfoHelper.selsarixToken);
        }
    }

    public static String getSelsarixToken() {
        // Checks for empty rather than null, so an empty token triggers a storage read on every
        // call.
        if (TextUtils.isEmpty(selsarixToken)) {
            selsarixToken = SpUtil.getString(UserGlobal.appContext, UserGlobal.server+key_selsarix);
            Log.d(TAG, ">>>> getSelsarixUserInfo : " + !TextUtils.isEmpty(selsarixToken));
        }
        return selsarixToken;
    }

    public static void saveImUserInfo(ImUserInfo userInfo) {
        Log.d(TAG, ">>>> saveImUserInfo : " + (userInfo != null));
        // Keeps the caller's own object, so later edits to it show up in getImUserInfo but reach
        // storage only after another save.
        UserInfoHelper.imUserInfo = userInfo;
        if (UserInfoHelper.imUserInfo == null) {
            SpUtil.putString(UserGlobal.appContext,UserGlobal.server+key_im, "");
        } else {
            SpUtil.putString(UserGlobal.appContext,UserGlobal.server+key_im, JSON.toJSONString(UserInfoHelper.imUserInfo));
        }
    }

    public static ImUserInfo getImUserInfo() {
        // Reads storage only while the cache is null; once loaded, the cached object is returned
        // until a save replaces it.
        if (imUserInfo == null) {
            String jsonInfo = SpUtil.getString(UserGlobal.appContext, UserGlobal.server+key_im);
            if (!TextUtils.isEmpty(jsonInfo)) {
                try {
                    imUserInfo = JSON.parseObject(jsonInfo, ImUserInfo.class);
                    Log.d(TAG, ">>>> getImUserInfo : " + (imUserInfo != null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return imUserInfo;
    }

    public static void saveMiteeUserInfo(MiteeUserInfo userInfo) {
        Log.d(TAG, ">>>> saveMiteeUserInfo : " + (userInfo != null));
        // Holds the caller's object as with the IM record; storage reflects it only as of this
        // call.
        UserInfoHelper.miteeUserInfo = userInfo;
        if (UserInfoHelper.miteeUserInfo == null) {
            SpUtil.putString(UserGlobal.appContext,UserGlobal.server+key_mitee, "");
        } else {
            SpUtil.putString(UserGlobal.appContext,UserGlobal.server+key_mitee, JSON.toJSONString(UserInfoHelper.miteeUserInfo));
        }
    }

    public static MiteeUserInfo getMiteeUserInfo() {
        if (miteeUserInfo == null) {
            String jsonInfo = SpUtil.getString(UserGlobal.appContext, UserGlobal.server+key_mitee);
            if (!TextUtils.isEmpty(jsonInfo)) {
                try {
                    miteeUserInfo = JSON.parseObject(jsonInfo, MiteeUserInfo.class);
                    Log.d(TAG, ">>>> getMiteeUserInfo : " + (miteeUserInfo != null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return miteeUserInfo;
    }

    /**
     * Unlike the other savers, this one writes no log line.
     */
    public static void saveDongleUserInfo(DongleUserInfo userInfo) {
        UserInfoHelper.dongleUserInfo = userInfo;
        if (UserInfoHelper.dongleUserInfo == null) {
            SpUtil.putString(UserGlobal.appContext,UserGlobal.server+key_dongle, "");
        } else {
            SpUtil.putString(UserGlobal.appContext,UserGlobal.server+key_dongle, JSON.toJSONString(UserInfoHelper.dongleUserInfo));
        }
    }

    public static DongleUserInfo getDongleUserInfo() {
        if (dongleUserInfo == null) {
            // Same lazy reload as the other getters; an empty stored string or a parse failure
            // leaves the result null.
            String jsonInfo = SpUtil.getString(UserGlobal.appContext, UserGlobal.server+key_dongle);
            if (!TextUtils.isEmpty(jsonInfo)) {
                try {
                    dongleUserInfo = JSON.parseObject(jsonInfo, DongleUserInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return dongleUserInfo;
    }
}
