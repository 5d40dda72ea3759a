/*
 * Account record read from JSON: identity strings, a nested profile, IM and RTC credential pairs,
 * device meta info, and for a large screen its Miitee ID and MQTT settings. Snake_case keys reach
 * camelCase fields through @SerializedName, while unannotated fields use their own names as keys.
 * The nested classes are static, so a JSON library can build them without an enclosing instance.
 */
package com.selsarix.mitee.http.data.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MiteeAccountUserInfo implements Serializable {
    public String uid;
    public String did;
    public String platform;
    public String nickname;
    public Profile profile;
    /**
     * Plain int, so a response without status leaves it at 0.
     */
    public int status;
    @SerializedName("create_time")
    public String createTime;
    @SerializedName("update_time")
    public String updateTime;
    @SerializedName("im_info")
    public ImInfo imInfo;
    @SerializedName("rtc_info")
    public RTCInfo rtcInfo;
    @SerializedName("meta_info")
    public MetaInfo metaInfo;
    /**
     * A large screen's Miitee ID (its expiry in seconds) and its MQTT identity.
     */
    public String miitee_id;
    /**
     * Unannotated like miitee_id, so its key is the field name itself; it stays 0 when absent.
     */
    public long miitee_id_expire;
    /**
     * The MQTT product, device name and key arrive as three separate strings, and none of them is
     * printed by toString.
     */
    @SerializedName("mqtt_product_id")
    public String mqttProductId;
    @SerializedName("mqtt_device_name")
    public String mqttDeviceName;
    @SerializedName("mqtt_psk")
    public String mqttPsk;

    /**
     * Prints the identity, profile, timestamps and nested info objects through their own toString,
     * and leaves out the Miitee ID, its expiry and the three MQTT fields.
     */
    @Override
    public String toString() {
        return "MiteeAccountUserInfo{" +
                "uid='" + uid + '\'' +
                ", did='" + did + '\'' +
                ", platform='" + platform + '\'' +
                ", nickname='" + nickname + '\'' +
                ", profile=" + profile +
                ", status=" + status +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", imInfo=" + imInfo +
                ", rtcInfo=" + rtcInfo +
                ", metaInfo=" + metaInfo +
                '}';
    }

    /**
     * Carries the selsarix_open_id JSON key.
     */
    public static class AuthInfo {
        @SerializedName("selsarix_open_id")
        public String selsaRixOpenId;

        @Override
        public String toString() {
            return "AuthInfo{" +
                    "selsaRixOpenId='" + selsaRixOpenId + '\'' +
                    '}';
        }
    }

    /**
     * Filled from the profile JSON object; gender is an int that defaults to 0 when absent.
     */
    public static class Profile {
        public String avatar;
        public int gender;
        public String mobile;

        @Override
        public String toString() {
            return "Profile{" +
                    "avatar='" + avatar + '\'' +
                    ", gender=" + gender +
                    ", mobile='" + mobile + '\'' +
                    '}';
        }
    }

    /**
     * Holds the im_info pair: a uid and its usig string, kept apart from the account's own uid.
     */
    public static class ImInfo {
        public String uid;
        public String usig;

        @Override
        public String toString() {
            return "ImInfo{" +
                    "uid='" + uid + '\'' +
                    ", usig='" + usig + '\'' +
                    '}';
        }
    }

    /**
     * Same shape as ImInfo but a separate type, bound to the rtc_info key.
     */
    public static class RTCInfo {
        public String uid;
        public String usig;

        @Override
        public String toString() {
            return "RTCInfo{" +
                    "uid='" + uid + '\'' +
                    ", usig='" + usig + '\'' +
                    '}';
        }
    }

    /**
     * Device and app details under meta_info, each mapped from a snake_case key.
     */
    public static class MetaInfo {
        @SerializedName("os_version")
        public String osVersion;
        @SerializedName("device_brand")
        public String deviceBrand;
        @SerializedName("device_model")
        public String deviceModel;
        @SerializedName("app_package")
        public String appPackage;
        @SerializedName("app_version")
        public String appVersion;

        @Override
        public String toString() {
            return "MetaInfo{" +
                    "osVersion='" + osVersion + '\'' +
                    ", deviceBrand='" + deviceBrand + '\'' +
                    ", deviceModel='" + deviceModel + '\'' +
                    ", appPackage='" + appPackage + '\'' +
                    ", appVersion='" + appVersion + '\'' +
                    '}';
        }
    }
}
