// Stand-in for Tencent Cloud's COS XML SDK (not served): one object of a bucket, with the query
// parameters and headers that go with the request.
package com.tencent.cos.xml.model;

import com.tencent.cos.xml.exception.CosXmlClientException;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CosXmlRequest {
    protected final String bucket;
    protected final String cosPath;
    protected final Map<String, String> queryParameters = new LinkedHashMap<>();
    protected final Map<String, String> requestHeaders = new LinkedHashMap<>();

    protected CosXmlRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    /** Replaces the query parameters with those of the map. */
    public void setQueryParameters(Map<String, String> parameters) {
        queryParameters.clear();
        if (parameters != null) {
            queryParameters.putAll(parameters);
        }
    }

    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    /** A null value is left out of the request. */
    public void setRequestHeaders(String key, String value, boolean isUnique) throws CosXmlClientException {
        if (key == null) {
            throw new CosXmlClientException("header name is null");
        }
        if (value == null) {
            requestHeaders.remove(key);
        } else {
            requestHeaders.put(key, value);
        }
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }
}
