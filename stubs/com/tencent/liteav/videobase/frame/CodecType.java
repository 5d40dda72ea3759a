// Stand-in for the Tencent LiteAV SDK's codec type, with the values EncodedFrame tests.
package com.tencent.liteav.videobase.frame;

public enum CodecType {
    H264_BASELINE_RPS, H264_MAIN_RPS, H264_HIGH_RPS, H265
}
