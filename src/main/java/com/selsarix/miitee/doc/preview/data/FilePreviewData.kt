/*
 * Holds preview details for one file and can pass between Android components either as a
 * Serializable or as a Parcelable. The parcel path writes fileKey, fileName, pageSize, updateTime
 * and the URL list in that order, and the parcel constructor reads them back in the same order, so
 * the other fields come back at their defaults.
 */
package com.selsarix.miitee.doc.preview.data

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.mitee.http.data.room.body.ShowState
import java.io.Serializable

class FilePreviewData() : Serializable, Parcelable {


    var fileCategory : FileCategory = FileCategory.DOC
    var fileKey: String? = null

    var fileName: String? = null

    var pageSize = 0

    var updateTime: String? = null

    //列表形式的url地址
    var previewUrlList = mutableListOf<String>()

    //缩略图
    var thumbnailUrl: String? = null

    var showState: ShowState? = null

    //视频长宽
    var videoWidth = 0
    var videoHeight = 0

    //视频时长
    var videoDuration = 0L

    /**
     * A Parcel keeps no field names, so these reads must follow writeToParcel's order exactly;
     * swapping two of them would shift every later value.
     */
    constructor(parcel: Parcel) : this() {
        fileKey = parcel.readString()
        fileName = parcel.readString()
        pageSize = parcel.readInt()
        updateTime = parcel.readString()
        // readList appends into the empty list that the field initializer has already created.
        parcel.readList(previewUrlList, javaClass.classLoader)
    }

    fun addItem(url: String) {
        previewUrlList.add(url)
    }

    fun test(firstPageUrl: String) {
        pageSize = 12
        previewUrlList.clear()
        for (i in 0..pageSize) {
            previewUrlList.add(firstPageUrl)
        }
    }

    override fun toString(): String {
        // fastjson turns the object's readable properties into a JSON string.
        return JSON.toJSONString(this)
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
     * Android looks up a companion named CREATOR when it rebuilds this class from a Parcel.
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
