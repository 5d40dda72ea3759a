// Stand-in for the Tencent LiteAV SDK's frame type, as EncodedFrame reads it: the NAL unit kinds
// its parser tells apart.
package com.tencent.liteav.videobase.frame;

public enum FrameType {
    UNKNOWN, IDR, SPS, PPS, SEI, VPS;

    /** Only an IDR (IRAP) picture can be decoded on its own; parameter sets carry no picture. */
    public boolean isKeyFrame() {
        return this == IDR;
    }
}
