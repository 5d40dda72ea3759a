/*
 * Runs a decode loop across two threads. This handler lives on the main looper, while a private
 * HandlerThread converts and scans the frames. The constructor asks the camera for one frame, and
 * the decode thread turns it into a DECODED message sent back here. handleMessage then either
 * hands the codes to the callback or asks for the next frame. Only one frame is ever in flight,
 * and no further frame is requested after the first one that yields a code.
 */
package com.selsarix.miitee.scan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.ByteArrayOutputStream;

/**
 * Decodes the camera's preview frames one at a time on a thread of its own, until a frame holds a
 * code; the callback hears it on the main thread.
 */
public class CommonHandler extends Handler {
    /**
     * FRAME goes to the decode handler carrying the camera's NV21 bytes and the frame size.
     * DECODED comes back here carrying the scan array.
     */
    private static final int FRAME = 1;
    private static final int DECODED = 2;

    public interface CommonHandlerCallback {
        void onResult(HmsScan[] scans);
    }

    private final Activity activity;
    private final CameraOperation cameraOperation;
    private final CommonHandlerCallback callback;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;

    public CommonHandler(Activity activity, CameraOperation cameraOperation, CommonHandlerCallback callback) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraOperation = cameraOperation;
        this.callback = callback;
        decodeThread = new HandlerThread("MiteeScanDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == FRAME) {
                    CommonHandler.this.obtainMessage(DECODED, decode((byte[]) msg.obj, msg.arg1, msg.arg2)).sendToTarget();
                }
            }
        };
        cameraOperation.callbackFrame(decodeHandler, FRAME);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != DECODED) {
            return;
        }
        HmsScan[] scans = (HmsScan[]) msg.obj;
        if (scans.length > 0) {
            callback.onResult(scans);
        } else {
            cameraOperation.callbackFrame(decodeHandler, FRAME);
        }
    }

    public void quit() {
        // Queued DECODED messages are removed so they are not delivered after quit.
        decodeThread.quit();
        removeMessages(DECODED);
    }

    private HmsScan[] decode(byte[] data, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The frame is re-encoded as a JPEG at quality 90 and then decoded into a Bitmap, because
        // the scan call used here takes a Bitmap.
        new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return ScanUtil.decodeWithBitmap(activity, bitmap,
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.ALL_SCAN_TYPE).create());
    }
}
