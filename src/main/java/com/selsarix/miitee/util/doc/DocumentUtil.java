/*
 * Reads extensions, sizes and numbers out of file names and size strings; FileUtils,
 * FileTypeHelper, FileExtUtils and FileSizeFormatter build on these helpers.
 */
package com.selsarix.miitee.util.doc;

import android.os.Environment;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File name and size helpers for documents.
 */
public class DocumentUtil {
    /** Root of the shared external storage. */
    public static final String PATH_EXTERNAL = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Matches digits with an optional fraction and no sign, so "-3 KB" reads as 3 and "1.2.3"
     * reads as 1.2.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    /**
     * The extension of the last path segment, without the dot and in its own case: "a/b.PDF"
     * gives "PDF". A name without one, or null, gives "".
     */
    public static String getFileType(String path) {
        if (path == null) return "";
        // Cutting at the last slash first keeps a dot in a folder name from counting:
        // "v1.2/readme" gives "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Size in bytes as text with one decimal in the largest fitting unit, e.g. "1.5 MB". */
    public static String formetFileSize(long size) {
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        // Divides at least once, so 1536 gives 1.5 KB; the loop stops at TB, so a larger size
        // shows as thousands of TB.
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.0").format(value) + " " + units[unit];
    }

    /** The first number in the text, e.g. 12.3 for "12.3 MB", or 0 when there is none. */
    public static double matchNumber(String text) {
        if (text == null) return 0;
        Matcher matcher = NUMBER.matcher(text);
        return matcher.find() ? Double.parseDouble(matcher.group()) : 0;
    }
}
