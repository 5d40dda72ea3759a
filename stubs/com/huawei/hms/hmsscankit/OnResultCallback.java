// Stand-in for Huawei's HMS Scan Kit (served only by Huawei's own repository): codes seen by a
// RemoteView.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
