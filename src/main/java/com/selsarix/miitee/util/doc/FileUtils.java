/*
 * Handles file chores for cloud documents: picking and creating storage folders, emptying them,
 * reading names from cloud keys and telling documents apart from other files through FormatEnum.
 */
package com.selsarix.miitee.util.doc;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers: app storage folders, cloud keys and document checks. The file type lookup comes
 * from DocumentUtil.
 */
public class FileUtils extends DocumentUtil {

    /** Whether the file name's extension is a known document format. */
    public static boolean isDoc(String fileName) {
        // Goes from extension to format to type name: "a.pptx" gives PPT and then "ppt", which
        // counts. "a.txt" maps to UNKNOWN, whose type does not count. Excel files count as well.
        return FormatEnum.contains(FormatEnum.getFormat(getFileType(fileName)).type);
    }

    /** The last segment of a cloud file key: "space/doc/a.pdf" gives "a.pdf". */
    public static String getFileName(String fileKey) {
        if (fileKey == null) return null;
        // A key with no slash comes back whole, since lastIndexOf gives -1.
        return fileKey.substring(fileKey.lastIndexOf('/') + 1);
    }

    /** Where downloaded cloud files are kept. */
    public static String getCloudSavePath(Context context) {
        return getFilePath(context, "cloud");
    }

    /**
     * A folder of that name in the app's external files, or in its internal files when there is
     * no external storage. It is created if missing.
     */
    public static String getFilePath(Context context, String dirName) {
        File dir = context.getExternalFilesDir(dirName);
        // getExternalFilesDir returns null when shared storage is unavailable, and in that case
        // internal storage is used.
        if (dir == null) {
            dir = new File(context.getFilesDir(), dirName);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Deletes everything inside the folder and keeps the folder itself. */
    public static void deleteDirectoryFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are deleted first because File.delete removes only empty folders;
                // listFiles gives null for a missing path, which ends the call quietly.
                deleteDirectoryFile(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    /** Closes quietly; null is ignored. */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
