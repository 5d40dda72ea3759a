// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served).
package com.shuyu.gsyvideoplayer.utils;

import java.util.Locale;

public class CodecUtils {
    private CodecUtils() {
    }

    /** Whether a MediaCodec of this name decodes in software (Android's own codecs) rather than in hardware. */
    public static boolean isSoftwareCodec(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.startsWith("omx.google.") || lower.startsWith("c2.android.") || lower.startsWith("c2.google.");
    }
}
