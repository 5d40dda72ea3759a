/*
 * Both overloads hand straight to the MD5 class in http utils, so text and file digests share one
 * routine.
 */
package com.selsarix.miitee.util.clipher;

import com.selsarix.mitee.http.utils.MD5;

import java.io.File;

/**
 * MD5 of text or of a file, as lowercase hex.
 */
public class MD5Util {
    public static String getMD5(String text) {
        return MD5.MD5(text);
    }

    public static String getMD5(File file) {
        return MD5.MD5(file);
    }
}
