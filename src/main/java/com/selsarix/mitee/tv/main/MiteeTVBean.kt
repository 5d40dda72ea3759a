/*
 * Holds the icon, texts and view type of one list row. viewType defaults to VIEW_TYPE_NORMAL, and
 * toString serializes the bean as JSON through fastjson.
 */
package com.selsarix.mitee.tv.main

import com.alibaba.fastjson.JSON
import java.io.Serializable

class MiteeTVBean: Serializable {
    var iconResId: Int = 0
    var title: String? = null
    var description: String? = null
    var tips: String? = null
    var viewType: Int = 1

    override fun toString(): String {
        return JSON.toJSONString(this)
    }

    companion object {
        const val VIEW_TYPE_NORMAL = 1
        const val VIEW_TYPE_WX_MINIPROGRAM = 2
        const val VIEW_TYPE_OPERATION = 3
    }
}
