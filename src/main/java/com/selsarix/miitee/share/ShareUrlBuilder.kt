/*
 * Builds the nested share uri and picks the first state for a media shared in a room.
 * buildShareUri writes src and its inner parameters as one uri. It then escapes that whole string
 * into the single path segment of an outer uri, whose scheme and authority come from the file
 * category, so inner ?, = and & never mix with the outer query. buildMediaState keeps a state the
 * preview data already holds and otherwise makes a fresh default one for the category.
 */
package com.selsarix.miitee.share

import android.net.Uri
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.data.room.share.BaseMediaState
import com.selsarix.mitee.http.data.room.share.DlnaDmrMediaState
import com.selsarix.mitee.http.data.room.share.DocMediaState
import com.selsarix.mitee.http.data.room.share.ImageMediaState
import com.selsarix.mitee.http.data.room.share.ShareScreenMediaState
import com.selsarix.mitee.http.data.room.share.VideoMediaState
import com.selsarix.mitee.http.data.room.share.WhiteBoardMediaState

/**
 * The uri and first state of a media shared in a room. The uri is
 * {scheme}://{authority}/{src?inner params}?{outer params}, e.g. document://miitee/<token> or
 * rtcv://trtc/%3Fuid%3D..?platform=1; ShareUri reads it.
 */
object ShareUrlBuilder {

    fun buildShareUri(category: FileCategory, src: String, outerParams: Map<String, String>?,
                      innerParams: Map<String, String>?): String {
        // encodedPath keeps src exactly as given, so a token that is already escaped is not
        // escaped a second time.
        val inner = Uri.Builder().encodedPath(src)
        innerParams?.forEach { (k, v) -> inner.appendQueryParameter(k, v) }
        // appendPath escapes the whole inner string: an empty src with uid=7 becomes the segment
        // %3Fuid%3D7.
        val builder = Uri.Builder().scheme(category.scheme).authority(category.authority)
            .appendPath(inner.build().toString())
        outerParams?.forEach { (k, v) -> builder.appendQueryParameter(k, v) }
        return builder.build().toString()
    }

    /**
     * A state already in the data always wins; with none, a category that has no matching state
     * gives null.
     */
    fun buildMediaState(data: FilePreviewData): BaseMediaState? = data.mediaState ?: when (data.fileCategory) {
        FileCategory.DOC -> DocMediaState()
        FileCategory.IMAGE -> ImageMediaState()
        FileCategory.VIDEO -> VideoMediaState()
        FileCategory.DLNA_DMR -> DlnaDmrMediaState()
        FileCategory.SHARE_SCREEN, FileCategory.SHARE_SCREEN_SELF, FileCategory.WEB_SHARE_SCREEN -> ShareScreenMediaState()
        FileCategory.WHITE_BOARD -> WhiteBoardMediaState()
        else -> null
    }
}
