// Stand-in for Huawei's HMS Scan Kit (served only by Huawei's own repository). The RemoteView is
// the camera's scanning preview; a camera is a device, and there is none here: the view shows an
// empty dark preview, follows its lifecycle calls and never sees a code.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

public class RemoteView extends FrameLayout {
    private OnResultCallback callback;

    private RemoteView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        callback = null;
    }

    /**
     * Empty in this stub, as is resumeContinuouslyScan below, unlike Scan Kit, where these pause
     * and resume the continuous scanning of camera frames.
     */
    public void pauseContinuouslyScan() {
    }

    public void resumeContinuouslyScan() {
    }

    public static class Builder {
        private Activity activity;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** Only codes inside the box would be read. */
        public Builder setBoundingBox(Rect box) {
            return this;
        }

        /**
         * The format is ignored in this stub, unlike Scan Kit, which reads only the scan types
         * given here.
         */
        public Builder setFormat(int format) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(activity);
        }
    }
}
