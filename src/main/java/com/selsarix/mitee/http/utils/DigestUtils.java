/*
 * Hands text to MD5 and returns its lowercase hex digest.
 */
package com.selsarix.mitee.http.utils;

/**
 * The digest a large screen logs in with.
 */
public class DigestUtils {
    public static String digest(String text) {
        return MD5.MD5(text);
    }
}
