/*
 * Gives a fresh formatter on each call for showing durations as hours and minutes.
 */
package com.selsarix.miitee.util.doc;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUtil {
    /**
     * Formats a duration in milliseconds as hours and minutes ("01:05"). A new instance each
     * call, since SimpleDateFormat is not thread-safe.
     */
    public static SimpleDateFormat getHmFormat() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ROOT);
        // GMT keeps the local offset out of the result: 3900000 ms gives 01:05.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }
}
