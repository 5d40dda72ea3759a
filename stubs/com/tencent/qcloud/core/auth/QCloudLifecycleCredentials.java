// Stand-in for Tencent Cloud's QCloud core SDK (not served): credentials valid for a time span.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials extends QCloudCredentials {
    /** Whether the credentials are still within their time span. */
    boolean isValid();
}
