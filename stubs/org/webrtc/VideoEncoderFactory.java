// Stand-in for the WebRTC Android library (org.webrtc), whose native codecs and renderer cannot run here:
// where encoders come from.
package org.webrtc;

public interface VideoEncoderFactory {
    VideoEncoder createEncoder(VideoCodecInfo info);

    VideoCodecInfo[] getSupportedCodecs();
}
