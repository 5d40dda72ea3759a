package com.selsarix.miitee.homepage.cloud

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * Uris for sharing local pictures and videos, and a local copy of a picked document.
 */
object ShareUriTool {

    @JvmStatic
    fun getImageUriFromPath(context: Context, path: String): Uri? =
        mediaUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path)

    @JvmStatic
    fun getVideoUriFromPath(context: Context, path: String): Uri? =
        mediaUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path)

    /**
     * The media store's entry for the file, added when it has none.
     */
    private fun mediaUri(context: Context, table: Uri, path: String): Uri? {
        context.contentResolver.query(table, arrayOf(MediaStore.MediaColumns._ID),
            MediaStore.MediaColumns.DATA + "=?", arrayOf(path), null)?.use {
            if (it.moveToFirst()) {
                return Uri.withAppendedPath(table, it.getLong(0).toString())
            }
        }
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DATA, path)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, File(path).name)
        return context.contentResolver.insert(table, values)
    }

    /**
     * Copies what the Uri opens into the app's cache under its display name and returns that path;
     * null when it can't be read.
     */
    @JvmStatic
    fun parseContentPath(context: Context?, uri: Uri): String? {
        context ?: return null
        return try {
            var name: String? = null
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) name = it.getString(0)
            }
            val dir = File(context.cacheDir, "picked")
            dir.mkdirs()
            val file = File(dir, File(name ?: uri.lastPathSegment ?: "file").name)
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } ?: return null
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
