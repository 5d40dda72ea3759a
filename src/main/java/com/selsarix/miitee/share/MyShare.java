/*
 * Base class for the concrete shares, which read these protected fields when share runs.
 * shareObject is fixed at construction and must not be null, while the other fields may be set
 * later.
 */
package com.selsarix.miitee.share;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A share of one ShareObject to a platform. A thumbnail may be given as a bitmap or a resource
 * id; the listener hears how the share went.
 */
public abstract class MyShare {

    protected final ShareObject shareObject;
    protected Bitmap thumbBitmap;
    protected int thumbResId;
    protected UMShareListener shareListener;

    public MyShare(@NonNull ShareObject shareObject) {
        this.shareObject = shareObject;
    }

    public abstract void share(Activity activity, SHARE_MEDIA media);
}
