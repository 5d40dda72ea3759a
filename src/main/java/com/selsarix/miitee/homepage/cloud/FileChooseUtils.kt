package com.selsarix.miitee.homepage.cloud

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

/**
 * The local path a picked Uri stands for.
 */
object FileChooseUtils {

    fun getPath(context: Context?, uri: Uri?): String? {
        uri ?: return null
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            return DocumentSourceDialogFragment.getFileFromContentUri(uri, context)
        }
        return uri.path
    }
}
