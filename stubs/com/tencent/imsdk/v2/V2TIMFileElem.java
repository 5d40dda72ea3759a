// Stand-in for the Tencent IM SDK (V2TIM): the file of a file message. The service holds the
// bytes sent (the SDK's upload); each download writes them to the path asked for, reporting its
// progress on the main looper as the SDK does.
package com.tencent.imsdk.v2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class V2TIMFileElem extends V2TIMElem {
    private static final int ERR_IO_OPERATION_FAILED = 6022;
    private static final int CHUNK = 64 * 1024;

    private final String fileName;
    private final byte[] data;

    V2TIMFileElem(String fileName, byte[] data) {
        this.fileName = fileName;
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return data.length;
    }

    public void downloadFile(String path, V2TIMDownloadCallback callback) {
        // The bytes come from memory rather than from the service's file URL, and progress is
        // reported once for each 64 KiB chunk written.
        try (OutputStream out = new FileOutputStream(path)) {
            for (int done = 0; done < data.length; ) {
                int n = Math.min(CHUNK, data.length - done);
                out.write(data, done, n);
                done += n;
                V2ProgressInfo progress = new V2ProgressInfo(done, data.length);
                V2TIMCloud.post(() -> callback.onProgress(progress));
            }
        } catch (IOException e) {
            V2TIMCloud.post(() -> callback.onError(ERR_IO_OPERATION_FAILED, e.toString()));
            return;
        }
        V2TIMCloud.post(callback::onSuccess);
    }
}
