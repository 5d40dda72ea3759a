// Stand-in for the WebRTC Android library (org.webrtc), whose native codecs and renderer cannot run here:
// a codec's name and format parameters.
package org.webrtc;

import java.util.Map;

public class VideoCodecInfo {
    public final String name;
    public final Map<String, String> params;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }
}
