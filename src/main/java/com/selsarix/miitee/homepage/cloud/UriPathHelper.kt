package com.selsarix.miitee.homepage.cloud

import android.content.Context
import android.net.Uri

/**
 * The local path a picked Uri stands for: FileChooseUtils.getPath.
 */
object UriPathHelper {

    fun getRawPath(context: Context?, uri: Uri?): String? = FileChooseUtils.getPath(context, uri)
}
