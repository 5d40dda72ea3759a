/*
 * Implements EGL10 without native code. eglChooseConfig always offers one config, eglGetDisplay
 * gives a new display with handle 1, and the create calls hand out handles from a counter.
 * eglMakeCurrent records what it is given and the current getters return it, so code that checks
 * the current context sees its own. Queries that fill values return false and leave the arrays
 * alone, and eglGetError always reports EGL_SUCCESS.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The GPU's EGL stand-in for the tests (it comes before android-all's EGLImpl, whose natives
 * Robolectric has not: javax.microedition.khronos is loaded outside its sandbox, so a shadow
 * can't reach it). One display with one config; surfaces and contexts are numbered handles and
 * every call succeeds. GL itself: com.selsarix.testing.Gpu.
 */
public class EGLImpl implements EGL10 {
    /**
     * Next handle. One counter serves contexts and surfaces alike, so no two of them get the same
     * number.
     */
    private long next = 1;
    /**
     * Starts at EGL's none values, so before any eglMakeCurrent the getters report no display,
     * surface or context.
     */
    private EGLDisplay currentDisplay = EGL_NO_DISPLAY;
    private EGLSurface currentSurface = EGL_NO_SURFACE;
    private EGLContext currentContext = EGL_NO_CONTEXT;

    public EGLImpl() {}

    /**
     * Synchronized so threads creating surfaces at once still get distinct numbers.
     */
    private synchronized long handle() { return next++; }

    @Override public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] num) {
        // Only the first slot is filled, and only when the caller passed room for at least one
        // config.
        if (configs != null && size > 0) configs[0] = new EGLConfigImpl(1);
        // Reports one match even when configs is null, so a first call made only to learn the
        // count sees one.
        if (num != null) num[0] = 1;
        return true;
    }
    @Override public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
    @Override public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) { return new EGLContextImpl(handle()); }
    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return new EGLSurfaceImpl(handle()); }
    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return new EGLSurfaceImpl(handle()); }
    @Override public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return new EGLSurfaceImpl(handle()); }
    @Override public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    @Override public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
    /**
     * No attribute is known, so value is left untouched and false is returned.
     */
    @Override public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return false; }
    /**
     * Same answer as eglChooseConfig, with no attributes applied.
     */
    @Override public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] num) { return eglChooseConfig(display, null, configs, size, num); }
    @Override public EGLContext eglGetCurrentContext() { return currentContext; }
    @Override public EGLDisplay eglGetCurrentDisplay() { return currentDisplay; }
    @Override public EGLSurface eglGetCurrentSurface(int readdraw) { return currentSurface; }
    @Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return new EGLDisplayImpl(1); }
    @Override public int eglGetError() { return EGL_SUCCESS; }
    @Override public boolean eglInitialize(EGLDisplay display, int[] version) {
        // Reports EGL 1.4 when the array has room for both numbers.
        if (version != null && version.length >= 2) { version[0] = 1; version[1] = 4; }
        return true;
    }
    /**
     * Records its arguments without checking them; passing the none values clears the current
     * state the same way.
     */
    @Override public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        currentDisplay = display;
        currentSurface = draw;
        currentContext = context;
        return true;
    }
    @Override public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
    @Override public String eglQueryString(EGLDisplay display, int name) { return ""; }
    @Override public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
    @Override public boolean eglReleaseThread() { return true; }
    @Override public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
    @Override public boolean eglTerminate(EGLDisplay display) { return true; }
    @Override public boolean eglWaitGL() { return true; }
    @Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
