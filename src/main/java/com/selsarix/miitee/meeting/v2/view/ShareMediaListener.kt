/*
 * Receives shared-media updates through two abstract methods. The two default methods only forward
 * to them, so an implementer overrides setShareMediaList and onFilePreview and gets the other pair
 * with no extra code.
 */
package com.selsarix.miitee.meeting.v2.view

import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.data.room.share.ShowingMediaData

/**
 * Hears what the container presenter learns about the shared media: the list of what is shared,
 * and the file now shown (isSelf: shared by this member).
 */
interface ShareMediaListener {
    fun setShareMediaList(adapterShareMediaList: List<ShowingMediaData>?)

    fun onFilePreview(filePreview: FilePreviewData?, fromUser: Boolean)

    fun onMediaListUpdated(list: List<ShowingMediaData>?) = setShareMediaList(list)

    fun onPreviewChanged(data: FilePreviewData?, isSelf: Boolean) = onFilePreview(data, isSelf)
}
