/*
 * Shares a link through the Umeng social SDK as plain text. The setters write either into the
 * inherited ShareObject or into fields of this class, and share builds the text from them only at
 * send time. Any setter called before share therefore counts.
 */
package com.selsarix.miitee.share;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A link card: title, description and url, or a ready text that already holds the link.
 */
public class WebShare extends MyShare {

    private String type;
    private String description;
    private String from;

    public WebShare(@NonNull ShareObject shareObject) {
        super(shareObject);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setShareListener(UMShareListener listener) {
        // shareListener and thumbResId are inherited from MyShare; share hands the listener to
        // ShareAction as its callback.
        shareListener = listener;
    }

    public void setText(String text) {
        shareObject.text = text;
    }

    public void setUrl(String url) {
        shareObject.uri = url;
    }

    public void setTitle(String title) {
        shareObject.title = title;
    }

    public void setThumb(String thumb) {
        shareObject.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumbResId(int resId) {
        thumbResId = resId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public void share(Activity activity, SHARE_MEDIA media) {
        String text = shareObject.text;
        if (TextUtils.isEmpty(text)) {
            text = shareObject.title + "\n" + (description == null ? "" : description + "\n") + shareObject.uri;
        }
        // Only text goes to the platform here, so thumb and thumbResId do not reach the target
        // through this method.
        new ShareAction(activity)
                .setPlatform(media)
                .withText(text)
                .setCallback(shareListener)
                .share();
    }
}
