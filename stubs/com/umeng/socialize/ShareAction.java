// Stand-in for Umeng's share SDK (not served). A share goes to another app: when the platform's
// app is not installed, the listener gets onError, as with the SDK; otherwise the text goes to that
// app as ACTION_SEND and the listener gets onResult. The image is not handed on: the SDK uploads
// it to its own server, which there is none of here.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMImage media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        try {
            activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(platform.getPackageName())
                    .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException(platform + " is not installed", e));
            }
            return;
        }
        if (listener != null) {
            // In this stub onResult comes as soon as the other app is started, so onCancel is
            // never called; the SDK reports the outcome when the user returns from that app.
            listener.onResult(platform);
        }
    }
}
