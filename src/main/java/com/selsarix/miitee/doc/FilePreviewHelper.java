/*
 * Builds preview descriptions for cloud files stored in Tencent COS. getFilePreviewInfo picks a
 * preview type from the file's metadata, asks getPreviewCount for a page count, and then fills in
 * document HTML, image or video URLs. Those URLs come from a room's shared-file API, from a
 * presigned URL already in the metadata, or are presigned locally through the CosXmlService held
 * by the PreCreateHelper. The file and room of the current call are kept in fields so that
 * handleCosException, reached from getPreviewCount, can rebuild the personal space and rerun
 * getFilePreviewInfo once. That nested result travels back through retryInfo.
 */
package com.selsarix.miitee.doc;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selsarix.miitee.cloud.PreCreateHelper;
import com.selsarix.miitee.data.cloud.BucketInfo;
import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.data.preview.FilePreviewHtmlInfo;
import com.selsarix.miitee.data.preview.FilePreviewImageInfo;
import com.selsarix.miitee.data.preview.FilePreviewInfo;
import com.selsarix.miitee.data.preview.FilePreviewVideoInfo;
import com.selsarix.miitee.util.doc.FormatEnum;
import com.selsarix.mitee.http.HttpApi;
import com.selsarix.mitee.http.HttpModule;
import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.room.FileMetaData;
import com.selsarix.mitee.http.data.room.MiteeRoomShareFile;
import com.selsarix.mitee.user.UserGlobal;
import com.selsarix.mitee.user.UserInfoHelper;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.PresignedUrlRequest;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance keeps per-call state in fields (fileData, roomId, retryInfo) that
 * getFilePreviewInfo sets and the retry path reads, so each call overwrites what the previous one
 * left.
 */
public class FilePreviewHelper {
    private PreCreateHelper mHelper;
    private String TAG = "MiteeCloudPreview";
    private FileData fileData;
    private String roomId;

    /**
     * Files that have already had one key-refresh retry; membership follows FileData's equals and
     * hashCode. An entry blocks further retries for that file until a later call gets a page count
     * above zero and removes it.
     */
    private Set<FileData> retrySet = new HashSet<>();

    /**
     * Result of the latest key-refresh retry made by handleCosException, or null.
     */
    private FilePreviewInfo retryInfo;

    public FilePreviewHelper(PreCreateHelper preCreateHelper) {
        mHelper = preCreateHelper;
    }

    public FilePreviewInfo getFilePreviewInfo(FileData fileData, String roomId) {
        // Stored before any COS request because handleCosException has no parameters for the file
        // or room and reads these fields when it retries.
        this.fileData = fileData;
        this.roomId = roomId;
        FileMetaData metaData = fileData.getMetaData();
        if (metaData == null) return null;

        String cosPath = metaData.cos_file_key;
        if (TextUtils.isEmpty(cosPath)) {
            return null;
        }
        // Type falls back from media_type to mimetype to fileCategory; getPreviewCount repeats the
        // same chain, so both agree on whether the file is an image or a video.
        String type = metaData.media_type;
        if (TextUtils.isEmpty(type)) {
            type = metaData.mimetype;
        }
        if (TextUtils.isEmpty(type)) {
            type = fileData.fileCategory;
        }

        if (TextUtils.isEmpty(type)) {

        }

        Log.e(TAG, "type = " + type);

        FilePreviewInfo info = null;
        if (FileCategory.getFileCategory(type) == FileCategory.VIDEO) {
            info = new FilePreviewVideoInfo();
        } else if (FileCategory.getFileCategory(type) == FileCategory.IMAGE) {
            info = new FilePreviewImageInfo();
        } else {
            // Neither video nor image: the concrete subtype is chosen by
            // FilePreviewInfo.newInstance from the file suffix.
            info = FilePreviewInfo.newInstance(fileData.suffix);
        }

        Log.d(TAG, "getFilePreviewInfo, clazz=" + info.getClass() + ", format=" + fileData.format +
                ", suffix=" + fileData.suffix + ", name=" + fileData.getFileName());

        Log.d(TAG, "FilePreviewInfo fileData = " + JSON.toJSONString(fileData));

        info.cos_file_key = cosPath;
        try {
            Log.d(TAG, "getFilePreviewInfo cospath = " + cosPath);

            // Runs before any bucket or service lookup; if it throws, the outer catch makes the
            // method return null.
            mHelper.checkPreCondition("getFilePreviewInfo");

            BucketInfo mBucketInfo = mHelper.getBucketInfo();

            Log.d(TAG, "getPreviewUrl get mBucketInfo = " + mBucketInfo + " ,cosInfo = " + mHelper.getCosInfo());
            CosXmlService cos = mHelper.getCosXmlService();
            if (null == mBucketInfo || null == cos) {
                return null;
            }

            Log.e(TAG, "filedata metadata = " + fileData.getMetaData());
            String bucket = mHelper.getBucketInfo().bucket;
            // On an InvalidAccessKeyId failure this call can re-enter getFilePreviewInfo through
            // handleCosException. When the count is below 1, the nested result is returned from
            // here instead.
            retryInfo = null;
            info.pageSize = getPreviewCount(fileData, cosPath, bucket);
            if (info.pageSize > 0) {
                try {
                    // A successful count clears any earlier retry mark, so a later key failure for
                    // this file may retry again.
                    retrySet.remove(fileData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "getPreviewUrl get pageSize = " + info.pageSize);
            // A count below 1 ends here; retryInfo is non-null only if handleCosException ran a
            // nested call that itself returned a preview, so a failure without a successful retry
            // returns null.
            if (info.pageSize < 1) {
                return retryInfo;
            }
            //预览地址
            if (info instanceof FilePreviewHtmlInfo) {
                ((FilePreviewHtmlInfo) info).accessUrl = getPreviewHtmlUrl(cosPath, bucket);
            } else if (info instanceof FilePreviewImageInfo) {
                FilePreviewImageInfo imageInfo = (FilePreviewImageInfo) info;
                // With a room id, the image URLs come from the file the room is currently showing,
                // not from this file's own metadata.
                if (!TextUtils.isEmpty(roomId)) {
                    imageInfo.imgUrlList = getPreviewImageUrlList(roomId, "jpg", isDoc(fileData), info.pageSize);
                } else {
                    // Without a room, a presigned URL in the metadata is used as is or expanded
                    // into per-page document URLs; only when it is empty are URLs signed locally
                    // against the bucket.
                    if (!TextUtils.isEmpty(fileData.getMetaData().presign_url)) {
                        imageInfo.imgUrlList = getPreviewImageUrlListFromPreviewSignUrl(fileData.getMetaData().presign_url,
                                isDoc(fileData), "jpg", info.pageSize);
                    } else if (!TextUtils.isEmpty(fileData.getMetaData().presign_url)) {
                        imageInfo.imgUrlList = new ArrayList<>();
                        imageInfo.imgUrlList.add(fileData.getMetaData().presign_url);
                    } else {
                        imageInfo.imgUrlList = getPreviewImageUrlListFromCOS(cosPath, bucket, "jpg", info.pageSize, isDoc(fileData));
                    }
                }
                imageInfo.dstType = "jpg";
            } else if (info instanceof FilePreviewVideoInfo) {
                // Video prefers the metadata's presigned URL and otherwise signs the COS key;
                // pageSize is 1 when the type was classified as VIDEO, since getPreviewCount
                // returns 1 for that category.
                if (!TextUtils.isEmpty(fileData.getMetaData().presign_url)) {
                    ((FilePreviewVideoInfo) info).playUrlList = new ArrayList<>();
                    ((FilePreviewVideoInfo) info).playUrlList.add(fileData.getMetaData().presign_url);
                } else {
                    ((FilePreviewVideoInfo) info).playUrlList = getPreviewVideoUrlListFromCOS(cosPath, bucket, info.pageSize, isDoc(fileData));
                }
            }

            Log.d(TAG, "getFilePreviewInfo info = " + JSON.toJSONString(info));

            return info;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "e = " + e.toString());
        }
        // Any exception escaping the steps above yields null rather than a partial preview.
        return null;
    }

    /**
     * True when FormatEnum.contains accepts the type of the format looked up by suffix; a null
     * fileData gives false.
     */
    private boolean isDoc(FileData fileData) {
        return !(null == fileData) && FormatEnum.contains(FormatEnum.getFormat(fileData.suffix).type);
    }

    /**
     * Builds image URLs from the presigned URL of the file a room is showing, fetched
     * synchronously with the user's access token. Returns an empty list when there is no token or
     * no response, and null if anything throws, for example when the response has no data.
     */
    private List<String> getPreviewImageUrlList(String roomId, String imageFormat, Boolean isDoc, int count) {

        try {
            List<String> images = new ArrayList<>(count);
            if (null == UserInfoHelper.getMiteeUserInfo() || TextUtils.isEmpty(UserInfoHelper.getMiteeUserInfo().access_token)) {
                return images;
            }
            MiteeBaseResp<MiteeRoomShareFile> shareFileMiteeBaseResp = HttpApi.get(HttpModule.SHARE_FILE).getShowingFileSync(UserInfoHelper.getMiteeUserInfo().access_token, roomId, "2");

            if (shareFileMiteeBaseResp == null) {
                return images;
            }
            if (isDoc) {
                // Documents get one URL per page: the doc-preview parameters are appended with &,
                // then &page=1 through &page=count. With count 3 that gives three URLs ending
                // &page=1, &page=2 and &page=3. Non-documents get the plain URL once.
                String url = new StringBuilder(shareFileMiteeBaseResp.data.presign_url).append("&ci-process=doc-preview")
                        .append("&dstType=").append(imageFormat).toString();
                for (int i = 0; i < count; i++) {
                    images.add(new StringBuilder(url).append("&page=").append(i + 1).toString());
                }
            } else {
                images.add(shareFileMiteeBaseResp.data.presign_url);
            }
            return images;
        } catch (Exception e) {
            Log.d(TAG, "getPreviewImageUrlList e = " + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same per-page expansion as getPreviewImageUrlList, but starting from a presigned URL already
     * in the metadata; an empty URL gives an empty list.
     */
    private List<String> getPreviewImageUrlListFromPreviewSignUrl(String presign_url, Boolean isDoc, String imageFormat, int count) {


        Log.d(TAG, "getPreviewImageUrlListFromPreviewSignUrl presign_url = " + presign_url + ", count=" + count +
                " ,isDoc = " + isDoc);

        try {
            List<String> images = new ArrayList<>(count);
            if (TextUtils.isEmpty(presign_url)) {
                return images;
            }
            if (isDoc) {
                String url = new StringBuilder(presign_url).append("&ci-process=doc-preview")
                        .append("&dstType=").append(imageFormat).toString();
                for (int i = 0; i < count; i++) {
                    images.add(new StringBuilder(url).append("&page=").append(i + 1).toString());
                }
            } else {
                images.add(presign_url);
            }

            return images;
        } catch (Exception e) {
            Log.d(TAG, "getPreviewImageUrlListFromPreviewSignUrl e = " + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Signs one GET URL for the COS key per counted page; the request carries no query parameters,
     * so each entry signs the same key with nothing extra.
     */
    private List<String> getPreviewVideoUrlListFromCOS(String cosPath, String bucket, int count, boolean isDoc) {
        Log.d(TAG, "getPreviewImageUrlListFromCOS cosPath = " + cosPath + ", bucket=" + bucket + ", count=" + count +
                ",isDoc = " + isDoc);
        try {
            List<String> images = new ArrayList<>(count);
            Log.d(TAG, " bucket = " + bucket + " , cosPath = " + cosPath);
            //init request
            PresignedUrlRequest presignedUrlRequest = new PresignedUrlRequest(bucket, cosPath);
            presignedUrlRequest.setRequestMethod("GET");

            for (int i = 1; i < count + 1; i++) {
                String preview = mHelper.getCosXmlService().getPresignedURL(presignedUrlRequest);
                Log.d(TAG, "preview url = " + preview);

                images.add(preview);
            }

            return images;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getPreviewVideoUrlListFromCOS e = " + e.toString());
        }
        return null;
    }

    /**
     * Presigns GET URLs for the COS key, one per page; for documents each URL carries
     * ci-process=doc-preview, dstType and page.
     */
    private List<String> getPreviewImageUrlListFromCOS(String cosPath, String bucket, String imageFormat, int count, boolean isDoc) {
        Log.d(TAG, "getPreviewImageUrlListFromCOS cosPath = " + cosPath + ", bucket=" + bucket + ", count=" + count +
                ",isDoc = " + isDoc);
        try {
            List<String> images = new ArrayList<>(count);
            Log.d(TAG, " bucket = " + bucket + " , cosPath = " + cosPath);
            //init request
            PresignedUrlRequest presignedUrlRequest = new PresignedUrlRequest(bucket, cosPath);
            presignedUrlRequest.setRequestMethod("GET");

            Map<String, String> para = new HashMap<>();
            if (isDoc) {
                para.put("ci-process", "doc-preview");
                para.put("dstType", imageFormat);
                // ci-process and dstType are named for inclusion in the signature; page is left
                // out of this set.
                Set<String> singParaKeys = new HashSet<>();
                singParaKeys.add("dstType");
                singParaKeys.add("ci-process");
                presignedUrlRequest.setSignParamsAndHeaders(singParaKeys, null);
            }

            // The same request and parameter map are reused, with page overwritten on each pass:
            // count 2 signs page=1, then page=2. For non-documents the map holds only page.
            for (int i = 1; i < count + 1; i++) {
                para.put("page", String.valueOf(i));
                presignedUrlRequest.setQueryParameters(para);
                String preview = mHelper.getCosXmlService().getPresignedURL(presignedUrlRequest);
                Log.d(TAG, "preview url = " + preview);

                images.add(preview);
            }
            return images;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getPreviewImageUrlListFromCos e = " + e.toString());
        }
        return null;
    }

    /**
     * Returns the number of preview pages: 1 for images and videos, the metadata page_count when
     * positive, and otherwise the x-total-page header of a doc-preview GetObject. Any failure
     * gives 0.
     */
    private int getPreviewCount(FileData fileData, String cosPath, String bucket) {
        try {
            String fileType = fileData.getMetaData().media_type;
            if (TextUtils.isEmpty(fileType)) {
                fileType = fileData.getMetaData().mimetype;
            }
            if (TextUtils.isEmpty(fileType)) {
                fileType = fileData.fileCategory;
            }

            if (TextUtils.isEmpty(fileType)) {

            }
            long start = SystemClock.uptimeMillis();
            if (FileCategory.getFileCategory(fileType) == FileCategory.IMAGE || FileCategory.getFileCategory(fileType) == FileCategory.VIDEO) {
                return 1;
            }

            if (!(fileData == null || fileData.getMetaData() == null || fileData.getMetaData().page_count <= 0)) {
                Log.d(TAG, "getPreviewCount from meta-data cost " + (SystemClock.uptimeMillis() - start) + "ms");
                return fileData.getMetaData().page_count;
            }

            // The doc-preview response is written under the app-private doc_preview directory, at
            // a path formed from the COS key; only its headers are read here.
            GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, cosPath, new File(UserGlobal.appContext.getDir("doc_preview", Context.MODE_PRIVATE), cosPath).getAbsolutePath());
            Map<String, String> param = new HashMap<>();
            param.put("ci-process", "doc-preview");
            getObjectRequest.setQueryParameters(param);
            try {
                GetObjectResult getObjectResult = mHelper.getCosXmlService().getObject(getObjectRequest);

                Log.d(TAG, "getPreviewCount from http result = " + JSON.toJSONString(getObjectResult));

                if (getObjectResult != null && getObjectResult.headers != null) {
                    List<String> list = getObjectResult.headers.get("x-total-page");
                    if (list != null && !list.isEmpty()) {
                        String totalPage = list.get(0);
                        Log.d(TAG, "totalPage = " + totalPage);
                        Log.d(TAG, "getPreviewCount cost " + (SystemClock.uptimeMillis() - start) + "ms");
                        // A header value that is not a number throws into the catch below, which
                        // yields 0 because that error is not a COS service error.
                        return Integer.parseInt(totalPage);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.d(TAG, "getPreviewCount e1 = " + e1);

                // Only service errors go to handleCosException; it may rerun getFilePreviewInfo,
                // whose result reaches the caller through retryInfo while this method still
                // returns 0.
                if (e1 instanceof CosXmlServiceException) {
                    handleCosException((CosXmlServiceException) e1);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            Log.d(TAG, "getPreviewCount e2 = " + e2.toString());
        }
        return 0;
    }

    /**
     * Acts only on HTTP 403 with error code InvalidAccessKeyId; other service errors are just
     * logged by the caller.
     */
    private void handleCosException(CosXmlServiceException serviceException) {
        //访问密钥失效时重建个人空间，并对当前文件重试一次

        if (TextUtils.equals(serviceException.getErrorCode(), "InvalidAccessKeyId") &&
                serviceException.getStatusCode() == 403) {

            Log.d(TAG, "======InvalidAccessKeyId=====");
            mHelper.createPersonalSpace(true, true, "InvalidAccessKeyId");

            if (fileData != null) {
                // A file already in retrySet is not retried again, which stops the nested call's
                // own failure from recursing; that nested call then returns null and retryInfo
                // ends up null. createPersonalSpace still runs before this check on every matching
                // error.
                if (retrySet.contains(fileData)) {
                    return;
                }
                FileData retryData = fileData;
                retrySet.add(retryData);
                // Reruns the whole lookup with the stored file and room; the result is kept for
                // the outer getFilePreviewInfo, which returns it after its own count comes back 0.
                retryInfo = getFilePreviewInfo(retryData, roomId);
            }

        }
    }


    /**
     * Presigns a URL for the COS key with ci-process=doc-preview and dstType=html; signing
     * failures return null.
     */
    public String getPreviewHtmlUrl(String cosPath, String bucket) {
        try {
            PresignedUrlRequest presignedUrlRequest = new PresignedUrlRequest(bucket, cosPath);
            Map<String, String> param = new HashMap<>();
            param.put("ci-process", "doc-preview");
            param.put("dstType", "html");
            presignedUrlRequest.setQueryParameters(param);
            try {
                String result = mHelper.getCosXmlService().getPresignedURL(presignedUrlRequest);
                Log.d(TAG, "getPreviewHtmlUrl result = " + result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "e = " + e.toString());
        }

        return null;
    }


}
