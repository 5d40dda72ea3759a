/*
 * Gives a named app-private directory as an absolute path.
 */
package com.selsarix.mitee.tv.utils

import android.content.Context
import java.io.File

object StoragePathUtils {
    /**
     * The app's directory of that name, made if missing: on external storage when there is one,
     * else in internal files.
     */
    fun getFilePath(context: Context, name: String): String {
        // getExternalFilesDir is null when external storage is unavailable; mkdirs then makes the
        // internal directory.
        val dir = context.getExternalFilesDir(name) ?: File(context.filesDir, name)
        dir.mkdirs()
        return dir.absolutePath
    }
}
