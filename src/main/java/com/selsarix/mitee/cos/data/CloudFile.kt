package com.selsarix.mitee.cos.data

/**
 * One page of a shared file as the image container shows it. index2 is 0-based.
 */
class CloudFile {
    var url2: String? = null
    var index2: Int = 0
    var fileCategory: FileCategory? = null
    var previewUrl: String? = null
    var width: Int = 0
    var height: Int = 0

    val url: String?
        get() = url2

    fun getCategory(): FileCategory = fileCategory ?: FileCategory.UNKNOWN
}
