/*
 * Describes one preview page: its index (-1 until set), file category, and preview and thumbnail
 * URLs; toString gives it as fastjson JSON.
 */
package com.selsarix.mitee.doc.preview.m

import com.alibaba.fastjson.JSON
import com.selsarix.miitee.data.cloud.FileCategory

class PreviewItemData {
    var index: Int = -1
    var fileCategory: FileCategory = FileCategory.DOC
    var previewUrl: String? = null
    var thumbnailUrl: String? = null

    override fun toString(): String {
        return JSON.toJSONString(this)
    }
}
