/*
 * Holds what a preview of a file or media item needs: page URLs and thumbnails, video and image
 * sizes, and fields for the sharer's identity and stream. Callers fill the two URL lists through
 * addItem and addThumbnail, and toString turns the whole object into JSON with fastjson. The
 * Parcelable path carries only fileKey, fileName, pageSize, updateTime and previewUrlList. Every
 * other field comes back at its default after unparceling.
 */
package com.selsarix.mitee.cos.data

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.JSON
import com.selsarix.mitee.http.data.room.body.ShowState
import com.selsarix.mitee.http.data.room.share.BaseMediaState
import java.io.Serializable

class FilePreviewData() : Serializable, Parcelable {


    var isSelfShareFile: Boolean = false
    var wbRoomId: String? = null
    var fileKey: String? = null
    var fileName: String? = null
    var pageSize: Int = 0
    var updateTime: String? = null
    /**
     * Starts as an empty, non-null list, so readList in the parcel constructor can append into it
     * directly.
     */
    var previewUrlList: MutableList<String> = mutableListOf()
    var thumbnailUrlList: MutableList<String> = mutableListOf()
    var videoWidth : Int = 0
    var videoHeight : Int = 0
    var videoDuration : Long = 0
    var media_id: String? = null
    /**
     * Defaults to DOC when nothing sets a category.
     */
    var fileCategory: FileCategory = FileCategory.DOC
    var media_uri: String? = null
    var imgWidth : Int = 0
    var imgHeight : Int = 0
    var mediaState: BaseMediaState? = null
    var showState: ShowState? = null
    var webrtcid : String? = null
    var streamid : String? = null
    var userId : String? = null
    var imuid : String? = null
    var nickname : String? = null
    var profile : String? = null
    var initPage : Int = 0

    fun addItem(url: String) {
        previewUrlList.add(url)
    }

    fun addThumbnail(url: String) {
        thumbnailUrlList.add(url)
    }

    fun test(firstPageUrl: String) {
        this.pageSize = 12
        previewUrlList.clear()
        for (i in 0..pageSize) {
            previewUrlList.add(firstPageUrl)
        }
    }

    override fun toString(): String {
        return JSON.toJSONString(this)
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * would shift every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        fileKey = parcel.readString()
        fileName = parcel.readString()
        pageSize = parcel.readInt()
        updateTime = parcel.readString()
        parcel.readList(previewUrlList, FilePreviewData::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileKey)
        parcel.writeString(fileName)
        parcel.writeInt(pageSize)
        parcel.writeString(updateTime)
        parcel.writeList(previewUrlList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static CREATOR field to rebuild Parcelable objects, so this companion
     * must keep that name.
     */
    companion object CREATOR : Parcelable.Creator<FilePreviewData> {
        override fun createFromParcel(parcel: Parcel): FilePreviewData {
            return FilePreviewData(parcel)
        }

        override fun newArray(size: Int): Array<FilePreviewData?> {
            return arrayOfNulls(size)
        }
    }
}
