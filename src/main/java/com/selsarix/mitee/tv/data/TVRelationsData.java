/*
 * Serializable record of profile, device and app-version fields, all public. toString lists every
 * one of the twelve fields for logging.
 */
package com.selsarix.mitee.tv.data;

import java.io.Serializable;

public class TVRelationsData implements Serializable {
    public String nickname;
    public String mobile;
    public String avatar;
    public String did;
    public int platform;
    /**
     * Still carried by serialization and printed by toString, despite the deprecation mark.
     */
    @Deprecated
    public String screenCode;
    public String type;
    public String deviceName;
    public String supportMic;
    public String versionName;
    public int appVersion;
    public String mac;

    @Override
    public String toString() {
        // Strings are quoted except mac, which is printed bare. The int fields platform and
        // appVersion are unquoted.
        return "TVRelationsData{" +
                "nickname='" + nickname + '\'' +
                ", mobile='" + mobile + '\'' +
                ", avatar='" + avatar + '\'' +
                ", did='" + did + '\'' +
                ", platform=" + platform +
                ", screenCode='" + screenCode + '\'' +
                ", type='" + type + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", supportMic='" + supportMic + '\'' +
                ", versionName='" + versionName + '\'' +
                ", appVersion=" + appVersion +
                ", mac=" + mac +
                '}';
    }
}
