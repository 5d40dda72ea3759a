// Stand-in for Tencent Cloud's COS XML SDK (not served): an error status answered by the object
// store, with the error code of its body (e.g. InvalidAccessKeyId).
package com.tencent.cos.xml.exception;

import com.tencent.qcloud.core.common.QCloudServiceException;

public class CosXmlServiceException extends QCloudServiceException {
    public CosXmlServiceException(int statusCode, String errorCode, String message) {
        super(statusCode, errorCode, message);
    }

    @Override
    public String toString() {
        return "CosXmlServiceException{status=" + getStatusCode() + ", code=" + getErrorCode() + ", " + getMessage() + "}";
    }
}
