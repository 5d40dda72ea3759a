/*
 * Receives real-time room events. Implementers must handle errors, entering and exiting the room,
 * remote users joining and leaving, and room dismissal. Network quality, sub-stream and audio
 * availability, voice volume and first video frame default to empty bodies, so implementers
 * override only the events they need.
 */
package com.selsarix.miitee.rtc;

import android.os.Bundle;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.Map;

/**
 * rtcroom
 */
public interface MiteeRTCListener {
    /**
     * 分发出去的房间异常事件
     *
     * @param errCode  错误码
     * @param errMsg   错误信息
     * @param extraInfo 附加信息
     */
    void onError(int errCode, String errMsg, Bundle extraInfo);

    default void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {}

    void onEnterRoom(long elapsed);

    void onExitRoom(int reason);

    void onRemoteUserEnterRoom(String userId);

    void onRemoteUserLeaveRoom(String userId, int reason);

    default void onUserSubStreamAvailable(String userId, boolean available) {}

    default void onUserAudioAvailable(String userId, boolean available) {}

    default void onUserVoiceVolume(Map<String, Integer> volumeMap) {}

    default void onFirstVideoFrame(String s, int i, int i1, int i2) {}

    void onRoomDismiss(String roomId, String userId);
}
