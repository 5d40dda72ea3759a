// Stand-in for the WebRTC Android library (org.webrtc), whose native codecs and renderer cannot run here:
// an encoder.
package org.webrtc;

/**
 * Empty; the library's declares initEncode, encode and release.
 */
public interface VideoEncoder {
}
