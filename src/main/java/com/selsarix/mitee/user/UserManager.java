/*
 * The MiteeUserInfo aliases all end in getUserInfo, and the ImUserInfo ones in getImUserInfo.
 * Nothing is cached here, so each call asks UserInfoHelper again. getInstance returns the IM
 * identity, not a UserManager. Writes go through saveUserInfo, which updateAccessToken also uses.
 */
package com.selsarix.mitee.user;

/**
 * The signed-in user as the screens read it. The many names for the current user all hand on to
 * the stored MiteeUserInfo (tokens and their expiry) and those for the IM identity to the stored
 * ImUserInfo (uid, IM and RTC ids, Miitee ID), both kept by UserInfoHelper.
 */
public class UserManager {

    public static MiteeUserInfo getUserInfo() {
        return UserInfoHelper.getMiteeUserInfo();
    }

    public static MiteeUserInfo getCurrentUser() {
        return getUserInfo();
    }

    public static MiteeUserInfo currentUser() {
        return getUserInfo();
    }

    public static MiteeUserInfo getUser() {
        return getUserInfo();
    }

    public static MiteeUserInfo getTokenInfo() {
        return getUserInfo();
    }

    public static MiteeUserInfo queryUserInfo() {
        return getUserInfo();
    }

    public static MiteeUserInfo currentUserInfo() {
        return getUserInfo();
    }

    public static MiteeUserInfo getMiteeUserInfo() {
        return getUserInfo();
    }

    public static MiteeUserInfo miteeUserInfo() {
        return getUserInfo();
    }

    public static ImUserInfo getImUserInfo() {
        return UserInfoHelper.getImUserInfo();
    }

    public static ImUserInfo imUserInfo() {
        return getImUserInfo();
    }

    public static ImUserInfo currentImUser() {
        return getImUserInfo();
    }

    public static ImUserInfo getInstance() {
        return getImUserInfo();
    }

    public static void saveUserInfo(MiteeUserInfo userInfo) {
        UserInfoHelper.saveMiteeUserInfo(userInfo);
    }

    /**
     * Keeps the other stored fields; with no stored user, one holding just this token is saved.
     */
    public static void updateAccessToken(String accessToken) {
        MiteeUserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            // A fresh MiteeUserInfo gets only the token; every other field keeps its default.
            userInfo = new MiteeUserInfo();
        }
        userInfo.access_token = accessToken;
        saveUserInfo(userInfo);
    }
}
