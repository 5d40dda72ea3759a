// Stand-in for Tencent Cloud's COS XML SDK (not served): bytes moved so far out of the total.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
