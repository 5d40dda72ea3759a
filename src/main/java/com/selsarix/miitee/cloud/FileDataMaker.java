/*
 * Builds FileData records from local files, cloud metadata, web links and a JSON payload, filling
 * the fields FileDBManager later matches on: category, name, fileId, md5 and path. The local-file
 * builders stamp the current time as addTime and give each record a fresh random UUID as fileId.
 * The cloud and delete builders take the caller's id instead. Nothing is written to the database
 * here.
 */
package com.selsarix.miitee.cloud;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.util.clipher.MD5Util;
import com.selsarix.miitee.util.doc.DocumentUtil;
import com.selsarix.miitee.util.doc.FormatEnum;
import com.selsarix.mitee.http.data.room.FileMetaData;

import java.io.File;
import java.util.UUID;

public class FileDataMaker {

    /**
     * A null or missing file yields an empty FileData rather than null. A non-empty file_type
     * becomes the record's fileName in place of the file's own name.
     */
    public static FileData createDocFileData(File file, String file_type){
        FileData data = new FileData();
        if(file == null || !file.exists()){
            return data;
        }
        String filePath = file.getAbsolutePath();
        long file_size = file.length();
        data.path = filePath;
        data.size = file_size;
        data.file_size = file_size;
        if(TextUtils.isEmpty(file_type)){
            data.fileName = file.getName();
        }else {
            data.fileName = file_type;
        }
        data.addTime = System.currentTimeMillis();
        data.fileId  = UUID.randomUUID().toString();
        data.fileCategory = FileCategory.DOC.category_name;
        String fileType = DocumentUtil.getFileType(filePath);
        FormatEnum format = FormatEnum.getFormat(fileType);
        // suffix and format are set only for formats listed in DocumentConfig.SUPPORT_FORMATS;
        // other files keep the defaults.
        if(DocumentConfig.SUPPORT_FORMATS.contains(format)){
            data.suffix = fileType;
            data.format = format.type;
        }
        return data;
    }

    /**
     * Unlike createDocFileData, returns null for a missing or zero-length file, so callers must
     * null-check.
     */
    public static FileData createImageFileData(String path){
        FileData data = new FileData();
        data.fileCategory = FileCategory.IMAGE.category_name;
        data.path = path;
        File file = new File(data.path);
        if(!file.exists() || file.length() == 0){
            return null;
        }
        data.fileId  = UUID.randomUUID().toString();
        data.fileName = file.getName();
        data.size = file.length();
        data.file_size = file.length();
        data.addTime = System.currentTimeMillis();

        return data;
    }

    /**
     * Returns null for a missing or empty file, or for any exception outside the metadata step.
     */
    public static FileData createVideoFileData(String path){
        try {
            FileData data = new FileData();
            data.fileCategory = FileCategory.VIDEO.category_name;
            data.path = path;
            File file = new File(data.path);
            if(!file.exists() || file.length() == 0){
                return null;
            }
            data.fileId  = UUID.randomUUID().toString();
            data.fileName = file.getName();
            data.size = file.length();
            data.file_size = file.length();
            FileMetaData metaData = new FileMetaData();
            // A metadata failure, such as extractMetadata returning null and parseInt throwing, is
            // caught here. The record is still built, and meta_data holds whatever fields were set
            // before the failure.
            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(path);
                metaData.duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                metaData.width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                metaData.height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                mmr.release();
            }catch (Exception e){
                e.printStackTrace();
            }

            // meta_data is stored as a JSON string of the FileMetaData object.
            data.meta_data = JSON.toJSONString(metaData);
            data.addTime = System.currentTimeMillis();
            return  data;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * The stored md5 is MD5Util.getMD5 applied to the md5 argument, not the argument itself; path
     * and size stay unset.
     */
    public static FileData createCloudFileData(String fileCategory,String fileName,String md5,String file_key,String file_id){
        FileData data = new FileData();
        data.fileName = fileName;
        data.addTime = System.currentTimeMillis();
        data.fileId  = file_id;
        data.md5 = MD5Util.getMD5(md5);
        data.fileCategory = fileCategory;
        String fileType = DocumentUtil.getFileType(fileName);
        data.file_key = file_key;
        FormatEnum format = FormatEnum.getFormat(fileType);
        if(DocumentConfig.SUPPORT_FORMATS.contains(format)){
            data.suffix = fileType;
            data.format = format.type;
        }
        return data;
    }

    /**
     * Carries only the identifiers for the cloud file, always in the DOC category.
     */
    public static FileData createDelFileData(String file_key,String fileName,String fileId){
        FileData data = new FileData();
        data.fileName = fileName;
        data.addTime = System.currentTimeMillis();
        data.fileId  = fileId;
        data.file_key = file_key;
        data.fileCategory = FileCategory.DOC.category_name;
        return data;
    }

    /**
     * Plain substring test, so any URL containing bilibili anywhere, including in its query,
     * matches.
     */
    public static boolean isBiliBiliUrl(String url){
        if(url != null){
            if(url.contains("bilibili")){
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the part before the first ?, so a/b?x=1 becomes a/b. An input starting with ? gives an
     * empty string, and empty input gives null.
     */
    public static String subWebUrl(String url){
        if(TextUtils.isEmpty(url)){
            return null;
        }
        String[] widgetUrls = url.split("\\?");
        return widgetUrls[0];
    }

    /**
     * The name is the MD5 of the URL plus .link. Bilibili URLs lose their query first, so two
     * links differing only after ? map to the same name.
     */
    public static String getLinkFileName(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        if(FileDataMaker.isBiliBiliUrl(url)){
            url = FileDataMaker.subWebUrl(url);
        }

        String md5_name = MD5Util.getMD5(url);
        return md5_name + ".link";
    }

    /**
     * Copies only the keys present in the JSON, and title also becomes fileName. On malformed JSON
     * the exception is caught, and the partly filled, possibly empty, record is returned.
     */
    public static FileData createSubscribeFileData(String jsonUtils) {
        Log.d("SmartCloud","addFav json => "+jsonUtils);
        FileData data = new FileData();
        if (!TextUtils.isEmpty(jsonUtils)) {
            try {
                JSONObject caption_map = JSONObject.parseObject(jsonUtils);
                if (caption_map.containsKey("title")) {
                    data.title =  caption_map.getString("title") ;
                    data.fileName = data.title;
                }
                if (caption_map.containsKey("url")) {
                    data.webUrl =   caption_map.getString("url");
                }

                if (caption_map.containsKey("fileCategory")) {
                    data.fileCategory =  caption_map.getString("fileCategory");
                }

                if (caption_map.containsKey("fileId")) {
                    data.fileId  = caption_map.getString("fileId");
                }

                if (caption_map.containsKey("fileKey")) {
                    data.file_key = caption_map.getString("fileKey");
                }
                if( caption_map.containsKey("objType")){
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
