/*
 * Computes MD5 digests with MessageDigest and renders the 16 bytes as 32 lowercase hex characters.
 * The text form throws on failure; the file form returns null.
 */
package com.selsarix.mitee.http.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 as lowercase hex, of UTF-8 text or of a file's bytes.
 */
public class MD5 {

    public static String MD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return hex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // A null text fails at getBytes and also surfaces here as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when the file can't be read.
     */
    public static String MD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // The file is read in 8 KB chunks, so its size does not bound memory use.
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return hex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter treats a negative byte as unsigned, so -1 becomes "ff" and 10 becomes
            // "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
