// Stand-in for Tencent Cloud's COS XML SDK (not served): PUTs a local file to the object store.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import java.io.File;

public class COSXMLUploadTask extends COSXMLTask {
    COSXMLUploadTask(CosXmlService service, PutObjectRequest request) {
        super(service, request);
    }

    @Override
    protected long execute(CosXmlService.Progress progress, CosXmlResult result)
            throws CosXmlClientException, CosXmlServiceException {
        String srcPath = ((PutObjectRequest) request).getSrcPath();
        File file = srcPath == null ? null : new File(srcPath);
        if (file == null || !file.isFile()) {
            // The SDK's CosXmlClientException also carries a numeric client error code; this
            // stub's exception holds only the message.
            throw new CosXmlClientException("no file at " + srcPath);
        }
        return service.execute("PUT", request, file, null, progress, result);
    }

    @Override
    protected CosXmlResult newResult() {
        return new CosXmlResult();
    }
}
