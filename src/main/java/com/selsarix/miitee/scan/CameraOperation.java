/*
 * Owns one Camera instance behind synchronized methods, so open, close and frame requests never
 * interleave. open starts a preview rotated 90 degrees on the given surface, and callbackFrame
 * asks for a single frame. close stops and releases the camera so that open can run again.
 */
package com.selsarix.miitee.scan;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera's preview on a surface, handing single preview frames to a handler for
 * decoding.
 */
public class CameraOperation {
    private Camera camera;

    public synchronized void open(SurfaceHolder holder) throws IOException {
        // A second open while a camera is held does nothing, so the existing preview keeps
        // running.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // A busy or unreachable camera is rethrown as the checked IOException that the caller
            // already handles.
            throw new IOException("camera unavailable", e);
        }
        if (camera == null) {
            throw new IOException("no camera");
        }
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public synchronized void close() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, the NV21 bytes in obj and the
     * frame's width and height in arg1 and arg2.
     */
    public synchronized void callbackFrame(Handler handler, int what) {
        if (camera == null) {
            return;
        }
        // The callback is one-shot and is cleared after one frame, so each further frame needs
        // another call. The preview size is read when the frame arrives.
        camera.setOneShotPreviewCallback((data, cam) -> {
            Camera.Size size = cam.getParameters().getPreviewSize();
            handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
        });
    }
}
