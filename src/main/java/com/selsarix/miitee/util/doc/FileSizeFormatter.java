/*
 * Size formatting under another name, passed unchanged to DocumentUtil.formetFileSize.
 */
package com.selsarix.miitee.util.doc;

public class FileSizeFormatter {
    public static String format(long size) {
        return DocumentUtil.formetFileSize(size);
    }
}
