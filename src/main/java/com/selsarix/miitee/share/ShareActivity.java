/*
 * Turns a file or image share into a short-lived activity. The static starters fill a ShareObject,
 * and start sends it with a flag that chooses ImageShare or FileShare. onCreate runs that share to
 * WeChat and finishes in the same pass.
 */
package com.selsarix.miitee.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares a local file or picture to WeChat from any context: the shares need an activity, so
 * this one runs them and closes.
 */
public class ShareActivity extends Activity {

    private static final String EXTRA_IMAGE = "image";
    private static final String EXTRA_OBJECT = "shareObject";

    public static void startShareFile(Context context, String name, String path) {
        ShareObject shareObject = new ShareObject();
        shareObject.title = name;
        shareObject.uri = path;
        start(context, shareObject, false);
    }

    public static void startShareUMImage(Context context, String text, String path) {
        ShareObject shareObject = new ShareObject();
        shareObject.text = text;
        // The picture's path is carried in thumb, while a file's path goes in uri.
        shareObject.thumb = path;
        start(context, shareObject, true);
    }

    private static void start(Context context, ShareObject shareObject, boolean image) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(EXTRA_OBJECT, shareObject);
        intent.putExtra(EXTRA_IMAGE, image);
        // NEW_TASK lets a non-activity context, such as the application, start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareObject shareObject = (ShareObject) getIntent().getSerializableExtra(EXTRA_OBJECT);
        if (shareObject != null) {
            MyShare share = getIntent().getBooleanExtra(EXTRA_IMAGE, false)
                    ? new ImageShare(shareObject) : new FileShare(shareObject);
            share.share(this, SHARE_MEDIA.WEIXIN);
        }
        // Finishes even when the extra is missing, so the activity never stays open.
        finish();
    }
}
