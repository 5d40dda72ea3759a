/*
 * Serializable description of one participant device: account and device ids, RTC and IM
 * credentials and uids, profile details, platform and app version, media availability and mute
 * flags, screen-share code, room id and speaker volume. supportMic and speaker_volume are kept as
 * strings, and toString renders the whole object as JSON through fastjson.
 */
package com.selsarix.mitee.http.data.room;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class DeviceMetaInfo implements Serializable {
    public String uid;
    public String did;
    public String type;
    public String deviceName;
    public String rtcSign;
    public String imSign;
    public String imUid;
    public String rtcUid;
    public String nickname;
    public String mobile;
    public String avatar;
    public int platform;
    public int appVersion;
    public String versionName;

    public boolean isVideoAvailable; // 视频
    public boolean isAudioAvailable; // 音频

    public String supportMic; // 有没有MIC

    public boolean isMuteAudio;
    public boolean isMuteVideo;

    public String screenCode; // 共享屏幕的code

    public String room_id;
    public String speaker_volume;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
