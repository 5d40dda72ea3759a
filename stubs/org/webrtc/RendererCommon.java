// Stand-in for the WebRTC Android library (org.webrtc), whose native codecs and renderer cannot run here:
// the renderer callback and drawer types.
package org.webrtc;

public class RendererCommon {
    /**
     * Empty; the library's declares first-frame and resolution callbacks.
     */
    public interface RendererEvents {
    }

    public interface GlDrawer {
    }
}
