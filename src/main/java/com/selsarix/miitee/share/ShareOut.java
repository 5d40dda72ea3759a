/*
 * Builds ACTION_SEND intents for a file, an image, a video or a link, and always launches them
 * through a chooser. shareFile turns a path into a content uri from the app's FileProvider, whose
 * authority is the package name plus ".fileprovider". The stream paths grant the receiving app
 * read access to that uri, while shareWeb sends the link as plain text with no uri at all.
 */
package com.selsarix.miitee.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a file, picture, video or link to another app through the system's share sheet.
 */
public class ShareOut {

    public static void shareFile(Context context, String path) {
        // getUriForFile throws IllegalArgumentException when the path lies outside the roots the
        // provider declares.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        share(context, uri, "*/*");
    }

    public static void shareImage(Context context, Uri uri) {
        share(context, uri, "image/*");
    }

    public static void shareVideo(Context context, Uri uri) {
        share(context, uri, "video/*");
    }

    public static void shareWeb(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        start(context, intent);
    }

    private static void share(Context context, Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app could not open a content uri it does not own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, null);
        // NEW_TASK lets a non-activity context, such as the application, start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
