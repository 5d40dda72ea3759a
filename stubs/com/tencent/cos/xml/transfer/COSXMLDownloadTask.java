// Stand-in for Tencent Cloud's COS XML SDK (not served): GETs an object into a local file. A
// cancelled download leaves no part of the file behind.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;

public class COSXMLDownloadTask extends COSXMLTask {
    COSXMLDownloadTask(CosXmlService service, GetObjectRequest request) {
        super(service, request);
    }

    @Override
    protected long execute(CosXmlService.Progress progress, CosXmlResult result)
            throws CosXmlClientException, CosXmlServiceException {
        return service.execute("GET", request, null, ((GetObjectRequest) request).getDownloadFile(), progress, result);
    }

    @Override
    protected CosXmlResult newResult() {
        return new COSXMLDownloadTaskResult();
    }

    @Override
    protected void onCanceled() {
        ((GetObjectRequest) request).getDownloadFile().delete();
    }

    public static class COSXMLDownloadTaskResult extends CosXmlResult {
    }
}
