/*
 * Describes a file preview, built from a format string through newInstance. getType passes the
 * format through FormatEnum and maps PPT, PDF and WORD to FilePreviewImageInfo, which newInstance
 * then creates by reflection. Any other format yields a plain FilePreviewInfo with isSupport
 * false.
 */
package com.selsarix.miitee.data.preview;

import android.util.Log;

import com.selsarix.miitee.util.doc.FormatEnum;

import java.io.Serializable;

public class FilePreviewInfo implements Serializable {

    public String format;    // 文件格式 FormatEnum.
    /**
     * Stays true unless newInstance finds no subclass for the format.
     */
    public boolean isSupport = true;

    public String cos_file_key;

    public int pageSize;

    protected FilePreviewInfo(){
    }

    public static FilePreviewInfo newInstance(String format){
        Class<? extends FilePreviewInfo> clazz = getType(format);
        FilePreviewInfo previewInfo = null;
        if (clazz != null){
            try {
                previewInfo = clazz.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            previewInfo.isSupport = true;
        }
        // Reached when getType returned null, for example for a null format, and produces an
        // unsupported base instance that still records the format.
        if (previewInfo == null){
            previewInfo = new FilePreviewInfo();
            previewInfo.isSupport = false;
        }
        previewInfo.format = format;
        return previewInfo;
    }

    public static Class<? extends FilePreviewInfo> getType(String format){
        if (format == null) return null;

        FormatEnum em = FormatEnum.getFormat(format);
        Log.d("MiteeCloudPreview", "getType, format="+format+", em="+em);

        switch (em) {
            case PPT:
                return FilePreviewImageInfo.class;
            case PDF:
                return FilePreviewImageInfo.class;
            case WORD:
                return FilePreviewImageInfo.class;
        }
        return null;
    }
}
