package com.selsarix.miitee.homepage.cloud

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.util.doc.DocumentUtil
import com.selsarix.mitee.user.utils.SpUtil
import java.io.File

/**
 * Where picked documents live: the file a content Uri names, and the folders documents were
 * picked from, kept under "doc_scan_path" for the document scan.
 */
object DocumentSourceDialogFragment {

    private const val SCAN_PATH_KEY = "doc_scan_path"

    /**
     * The file path the provider gives for the Uri (its _data column), or null.
     */
    fun getFileFromContentUri(uri: Uri, context: Context?): String? {
        context ?: return null
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Remembers the folder of a picked file under the external root, so later scans look there.
     */
    fun checkFilePath(context: Context?, file: File) {
        context ?: return
        val dir = file.parentFile?.absolutePath ?: return
        if (!dir.startsWith(DocumentUtil.PATH_EXTERNAL + "/")) return
        val relative = dir.substring(DocumentUtil.PATH_EXTERNAL.length + 1)
        val paths = SpUtil.getList(context, SCAN_PATH_KEY)
        if (!paths.contains(relative)) {
            paths.add(relative)
            SpUtil.putString(context, SCAN_PATH_KEY, JSON.toJSONString(paths))
        }
    }
}
