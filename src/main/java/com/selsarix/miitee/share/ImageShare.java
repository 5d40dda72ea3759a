/*
 * Shares an image and text to the given platform through Umeng's ShareAction, reporting the
 * outcome through the inherited shareListener.
 */
package com.selsarix.miitee.share;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ImageShare extends MyShare {

    public ImageShare(@NonNull ShareObject shareObject) {
        super(shareObject);
    }

    @Override
    public void share(Activity activity, SHARE_MEDIA media) {
        // The image source is chosen in this order: an in-memory thumbBitmap, then the thumb
        // string, then thumbResId. If none is set, image stays null when it is passed to
        // withMedia.
        UMImage image = null;
        if (thumbBitmap != null) {
            Log.d("SmartShare", "share: 1111");
            image = new UMImage(activity, thumbBitmap);
            image.setThumb(new UMImage(activity, thumbBitmap));
        } else if (!TextUtils.isEmpty(shareObject.thumb)) {
            Log.d("SmartShare", "share: 2222");
            image = new UMImage(activity, shareObject.thumb);
            image.setThumb(new UMImage(activity, shareObject.thumb));
        } else {
            if (thumbResId != 0) {
                image = new UMImage(activity, thumbResId);
            }
        }

        new ShareAction(activity)
                .setPlatform(media)
                .withText(shareObject.text)
                .withMedia(image)
                .setCallback(shareListener)
                .share();
    }

}
