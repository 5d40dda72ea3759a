/*
 * Holds process-wide audio preferences in one shared instance and turns them into TRTC calls.
 * setConfig and getConfigState read the same flags with the same precedence: a connected Bluetooth
 * device overrides the mute and speaker choices, so remote audio is unmuted and the local-audio
 * step is skipped. The flags are public and mutable, so any caller can change them between calls.
 * reset restores the three preference flags but leaves the connection flags and finishSelf as they
 * are.
 */
package com.selsarix.miitee.homepage;

import com.selsarix.miitee.meeting.MeetingMainActivity;
import com.tencent.trtc.TRTCCloud;

public class FeatureConfig {

    private static final FeatureConfig INSTANCE = new FeatureConfig();

    public boolean isMuteRemoteAudio = true;
    public boolean isMuteLocalAudio = true;
    @Deprecated
    public boolean useSpeaker = true;
    public boolean isBluetoothConnected = false;
    public boolean isWriedHeadsetConnected = false;
    public boolean finishSelf = false;

    public enum VOICE_STATE {
        /**
         * 扬声器
         */
        SPEAKER,
        /**
         * 听筒
         */
        RECEIVER,
        /**
         * 静音
         */
        MUTE,
        /**
         * 蓝牙
         */
        BLUETOOTH,
        /**
         * 外置耳机
         */
        WIREDHEADSET
    }

    private FeatureConfig() {
    }

    public static FeatureConfig getInstance() {
        return INSTANCE;
    }

    public void reset(){
        isMuteRemoteAudio = true;
        isMuteLocalAudio = true;
        useSpeaker = true;
    }

    /**
     * Does nothing when the engine is null. With Bluetooth off, remote mute follows
     * isMuteRemoteAudio and local mute is handed to MeetingMainActivity's companion.
     */
    public void setConfig(TRTCCloud trtcCloud) {
        if (trtcCloud == null) return;
        if (isBluetoothConnected) {
            trtcCloud.muteAllRemoteAudio(false);
        } else {
            if (isMuteRemoteAudio){
                trtcCloud.muteAllRemoteAudio(true);
            }else{
                trtcCloud.muteAllRemoteAudio(false);
            }
            MeetingMainActivity.Companion.muteLocalAudio(trtcCloud, isMuteLocalAudio);
        }
    }

    /**
     * Mute takes priority over speaker: with isMuteRemoteAudio true the result is MUTE whatever
     * useSpeaker holds. WIREDHEADSET is never returned here, even when isWriedHeadsetConnected is
     * set.
     */
    public VOICE_STATE getConfigState(){
        if (isBluetoothConnected) {
            return VOICE_STATE.BLUETOOTH;
        }else {
            if (isMuteRemoteAudio) {
                return VOICE_STATE.MUTE;
            } else if (useSpeaker) {
                return VOICE_STATE.SPEAKER;
            } else {
                return VOICE_STATE.RECEIVER;
            }
        }
    }

    /**
     * Maps a stored ordinal back to a state, for example 2 gives MUTE. Any ordinal outside 0 to 4,
     * including a negative one, falls back to SPEAKER.
     */
    public static VOICE_STATE getVoiceState(int ordinal){
        for (VOICE_STATE state:VOICE_STATE.values()) {
            if (state.ordinal() == ordinal){
                return state;
            }
        }
        return VOICE_STATE.SPEAKER;
    }
}
