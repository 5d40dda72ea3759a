// Stand-in for Tencent Cloud's QCloud core SDK (not served): an error answered by the service.
package com.tencent.qcloud.core.common;

public class QCloudServiceException extends Exception {
    private final int statusCode;
    private final String errorCode;

    public QCloudServiceException(int statusCode, String errorCode, String message) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
