/*
 * Supplies the COS SDK with temporary session credentials built from the COSInfo given at
 * construction. Each fetch rebuilds them from that same object, so new values need its fields
 * changed first.
 */
package com.selsarix.miitee.cloud;

import com.selsarix.miitee.data.cloud.COSInfo;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

public class MySessionCredentialProvider extends BasicLifecycleCredentialProvider {
    COSInfo cosInfo;
    public MySessionCredentialProvider(COSInfo cosInfo) {
        this.cosInfo = cosInfo;
    }

    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {

        // The expiry is the server timestamp plus the expiration span: server_ts 1000 and
        // expiration 1800 give 2800.
        long serverTs = cosInfo.server_ts;
        long expiredTs = serverTs + cosInfo.expiration;
        SessionQCloudCredentials sessionQCloudCredentials = new SessionQCloudCredentials(
                cosInfo.tmp_secret_id, cosInfo.tmp_secret_key,
                cosInfo.session_token, serverTs, expiredTs);
        return sessionQCloudCredentials;
    }
}
