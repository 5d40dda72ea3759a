/*
 * Answers a GL query where Robolectric has none. The Gles10 shadow replaces GLES10.glGetIntegerv,
 * so the maximum-texture-size query always yields the fixed MAX_TEXTURE_SIZE.
 */
package com.selsarix.testing;

import android.opengl.GLES10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's GPU stand-in: Robolectric has no GL. EGL is answered by the tests' own
 * com.google.android.gles_jni.EGLImpl; {@link Gles10} answers GL_MAX_TEXTURE_SIZE with
 * {@link #MAX_TEXTURE_SIZE}. Use with {@code @Config(shadows = [Gpu.Gles10::class])}.
 */
public final class Gpu {
    public static final int MAX_TEXTURE_SIZE = 4096;
    private static final int GL_MAX_TEXTURE_SIZE = 0x0D33;

    private Gpu() {}

    @Implements(value = GLES10.class, isInAndroidSdk = false)
    public static class Gles10 {
        @Implementation
        protected static void glGetIntegerv(int pname, int[] params, int offset) {
            // Any other query leaves params untouched, so the caller sees whatever the array
            // already held.
            if (pname == GL_MAX_TEXTURE_SIZE) params[offset] = MAX_TEXTURE_SIZE;
        }
    }
}
