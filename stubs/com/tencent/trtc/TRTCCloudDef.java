// Stand-in for the Tencent TRTC SDK (LiteAVSDK_TRTC), which needs its native media engine and
// Tencent's cloud: the constants and parameter types the app uses.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;

    public static final int TRTCRoleAnchor = 20;

    public static final int TRTC_AUDIO_QUALITY_DEFAULT = 2;

    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_SUB = 2;

    public static final int TRTC_VIDEO_RENDER_MODE_FIT = 1;

    public static final int TRTC_QUALITY_Excellent = 1;
    public static final int TRTC_QUALITY_Good = 2;
    public static final int TRTC_QUALITY_Poor = 3;
    public static final int TRTC_QUALITY_Bad = 4;
    public static final int TRTC_QUALITY_Vbad = 5;
    public static final int TRTC_QUALITY_Down = 6;

    /**
     * Only a numeric room id and credentials; the SDK's TRTCParams also has a string room id, a
     * private map key and more, which this stub cannot take.
     */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public int role = TRTCRoleAnchor;
    }

    public static class TRTCRenderParams {
        public int fillMode;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }

    public static class TRTCSpeedTestParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int expectedUpBandwidth;
        public int expectedDownBandwidth;
    }

    public static class TRTCSpeedTestResult {
        public boolean success;
        public String errMsg = "";
        public String ip = "";
        public int quality;
        public float upLostRate;
        public float downLostRate;
        public int rtt;
        public int availableUpBandwidth;
        public int availableDownBandwidth;
    }
}
