/*
 * Extension lookup under another name; the logic lives in DocumentUtil.getFileType.
 */
package com.selsarix.miitee.util.doc;

public class FileExtUtils {
    public static String getExtension(String path) {
        return DocumentUtil.getFileType(path);
    }
}
