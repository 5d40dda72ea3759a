// Stand-in for Tencent Cloud's COS XML SDK (not served): the object that a presigned URL grants.
package com.tencent.cos.xml.model;

import java.util.HashSet;
import java.util.Set;

public class PresignedUrlRequest extends CosXmlRequest {
    private String requestMethod = "GET";
    private final Set<String> signParams = new HashSet<>();

    public PresignedUrlRequest(String bucket, String cosPath) {
        super(bucket, cosPath);
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    /** The query parameters (and headers, unused here) that the signature covers. */
    public void setSignParamsAndHeaders(Set<String> params, Set<String> headers) {
        signParams.clear();
        if (params != null) {
            signParams.addAll(params);
        }
    }

    public Set<String> getSignParams() {
        return signParams;
    }
}
