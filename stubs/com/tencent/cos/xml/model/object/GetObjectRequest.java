// Stand-in for Tencent Cloud's COS XML SDK (not served): fetches an object into the local folder
// savePath, under the last segment of its key.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

import java.io.File;

public class GetObjectRequest extends CosXmlRequest {
    private final String savePath;
    private final String saveFileName;

    public GetObjectRequest(String bucket, String cosPath, String savePath) {
        this(bucket, cosPath, savePath, null);
    }

    public GetObjectRequest(String bucket, String cosPath, String savePath, String saveFileName) {
        super(bucket, cosPath);
        this.savePath = savePath;
        this.saveFileName = saveFileName;
    }

    public File getDownloadFile() {
        String name = saveFileName;
        if (name == null || name.isEmpty()) {
            name = cosPath.substring(cosPath.lastIndexOf('/') + 1);
        }
        return new File(savePath, name);
    }
}
