// Stand-in for Tencent Cloud's QCloud core SDK (not served): a secret id and key to sign with.
package com.tencent.qcloud.core.auth;

public interface QCloudCredentials {
    String getSecretId();

    String getSecretKey();
}
