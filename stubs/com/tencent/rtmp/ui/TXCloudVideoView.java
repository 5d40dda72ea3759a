// Stand-in for the Tencent TRTC SDK's video view: a plain FrameLayout. No remote video reaches
// the TRTCCloud stand-in, so nothing is drawn into it.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
