/*
 * Gives the tests a GL in the platform's package and under its name, whose construction loads no
 * native code and which only implements the GL marker interface.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * The GPU's GL-context stand-in for the tests: android-all's GLImpl loads natives Robolectric
 * has not (EGLContextImpl, and so EGL10's constants, make one). It offers no GL calls; the ones
 * the code makes go through android.opengl.GLES10 (com.selsarix.testing.Gpu).
 */
public class GLImpl implements GL {
    public GLImpl() {}
}
