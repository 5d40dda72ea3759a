// Stand-in for the WebRTC Android library (org.webrtc), whose native codecs and renderer cannot run here:
// a drawer with nothing to draw.
package org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {
}
