/*
 * Holds an operation item with a poster, a title and links, compares two items by content through
 * isSame, and prints as prefixed JSON.
 */
package com.selsarix.mitee.http.data.screen

import com.alibaba.fastjson.JSON as JsonHelper

import java.io.Serializable

class MiteeTVOperationBean : Serializable {
    var poster: String? = null
    var title: String? = null
    var url: String? = null
    var video_url: String? = null
    /**
     * The value is in milliseconds: 20 * 1000 gives 20000.
     */
    var stay_time = (20 * 1000).toLong() //默认留存20s

    /**
     * stay_time is left out of this comparison.
     */
    fun isSame(o: MiteeTVOperationBean): Boolean {
        return title == o.title && poster == o.poster && video_url == o.video_url && url == o.url
    }

    override fun toString(): String {
        return "MiteeTVOperationBean@@@" + JsonHelper.toJSONString(this)
    }
}
