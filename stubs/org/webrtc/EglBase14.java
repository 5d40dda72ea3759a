// Stand-in for the WebRTC Android library (org.webrtc), whose native codecs and renderer cannot run here:
// the EGL 1.4 context type the app tests for.
package org.webrtc;

public interface EglBase14 extends EglBase {
    /**
     * Empty; the library's gives its raw EGLContext.
     */
    interface Context extends EglBase.Context {
    }
}
