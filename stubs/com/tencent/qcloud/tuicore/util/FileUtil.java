// Stand-in for Tencent's TUICore file helper (not served): the size formatting the app uses.
package com.tencent.qcloud.tuicore.util;

import java.util.Locale;

public class FileUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** Bytes in the largest unit that keeps the number at 1 or more: 1536 gives "1.50KB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, UNITS[unit]);
    }
}
