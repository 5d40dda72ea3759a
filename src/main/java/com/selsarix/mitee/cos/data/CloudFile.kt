/*
 * A plain mutable holder whose defaults describe a DOC page with index -1, no URLs and zero size.
 */
package com.selsarix.mitee.cos.data

/**
 * One page of a shared file's preview: its place in the file and the picture or video to show.
 */
class CloudFile {
    var url2: String? = null
    var index2: Int = -1
    var fileCategory: FileCategory = FileCategory.DOC
    var previewUrl: String? = null
    var width: Int = 0
    var height: Int = 0
}
