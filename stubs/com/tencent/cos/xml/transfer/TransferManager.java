// Stand-in for Tencent Cloud's COS XML SDK (not served): starts upload and download tasks on a
// CosXmlService.
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class TransferManager {
    private final CosXmlService service;

    /**
     * The config is ignored, so every upload goes as one PUT; in the SDK it sets the size above
     * which uploads are split into parts.
     */
    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
    }

    /** Objects go in one piece, so there is no multipart upload to take up again by uploadId. */
    public COSXMLUploadTask upload(PutObjectRequest request, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(service, request);
        task.start();
        return task;
    }

    public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String savePathDir,
                                       String saveFileName) {
        COSXMLDownloadTask task = new COSXMLDownloadTask(service,
                new GetObjectRequest(bucket, cosPath, savePathDir, saveFileName));
        task.start();
        return task;
    }
}
