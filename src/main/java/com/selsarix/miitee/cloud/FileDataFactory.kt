/*
 * Thin forwarding layer: each method passes its arguments straight to FileDataMaker and returns
 * the result unchanged, which is nullable for the picture and video paths.
 */
package com.selsarix.miitee.cloud

import com.selsarix.miitee.data.cloud.FileData
import java.io.File

/**
 * FileData for a local document, picture or video, as FileDataMaker makes them.
 */
object FileDataFactory {

    fun createDocData(file: File, fileName: String): FileData = FileDataMaker.createDocFileData(file, fileName)

    fun createImageData(path: String?): FileData? = FileDataMaker.createImageFileData(path)

    fun createVideoData(path: String?): FileData? = FileDataMaker.createVideoFileData(path)
}
