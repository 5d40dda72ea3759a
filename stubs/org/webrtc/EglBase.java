// Stand-in for the WebRTC Android library (org.webrtc), whose native codecs and renderer cannot run here:
// the EGL types the app names.
package org.webrtc;

public interface EglBase {
    /**
     * Empty here; the library lists EGL config attributes.
     */
    int[] CONFIG_PLAIN = {};

    interface Context {
    }
}
