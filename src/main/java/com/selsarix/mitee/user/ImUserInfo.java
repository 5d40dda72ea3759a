/*
 * A Serializable set of public fields for a user's IM and RTC identity, device and media state.
 * UserInfoHelper stores it as JSON, and BaseImManagerImpl keeps one in mUserInfo.
 */
package com.selsarix.mitee.user;

import java.io.Serializable;

public class ImUserInfo implements Serializable {


    public String uid;
    public String imUid;
    public String imSign;
    public String rtcUid;


    public String rtcSign;
    public String nickname;
    public String mobile;
    public String avatar;
    public String did;
    public int platform;
    public String screenCode;
    public String type;
    public String deviceName;
    public String supportMic;
    public String versionName;
    public int appVersion;
    public boolean isVideoAvailable;
    public boolean isAudioAvailable;
    public boolean isMuteAudio;
    public boolean isMuteVideo;
    /**
     * miitee_id_expire is in seconds while xLastUpdateTimeStamp is in milliseconds, so scale
     * before comparing: for example, 1,000 s equals 1,000,000 ms.
     */
    public String miitee_id;
    /**
     * In seconds since the epoch.
     */
    public long miitee_id_expire;
    public String mqttProductId;
    public String mqttDeviceName;
    public String mqttPsk;
    /**
     * When this info was fetched, in milliseconds.
     */
    public long xLastUpdateTimeStamp;


    /**
     * Prints only the fields up to appVersion, including imSign and rtcSign. It leaves out the
     * availability and mute flags, the miitee_id fields, the mqtt fields and xLastUpdateTimeStamp.
     */
    @Override
    public String toString() {
        return "ImUserInfo{" +
                "uid='" + uid + '\'' +
                ", imUid='" + imUid + '\'' +
                ", imSign='" + imSign + '\'' +
                ", rtcUid='" + rtcUid + '\'' +
                ", rtcSign='" + rtcSign + '\'' +
                ", nickname='" + nickname + '\'' +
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
                '}';
    }
}
