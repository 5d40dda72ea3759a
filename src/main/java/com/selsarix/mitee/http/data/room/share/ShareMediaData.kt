/*
 * Holds mutable, nullable fields that describe one shared media item, all null by default, and
 * prints itself as fastjson JSON.
 */
package com.selsarix.mitee.http.data.room.share

import com.alibaba.fastjson.JSON as JsonHelper

import java.io.Serializable

class ShareMediaData : Serializable {
    var id: String? = null
    var media_state: String? = null
    var media_uri: String? = null
    var title: String? = null
    override fun toString(): String {
        return JsonHelper.toJSONString(this)
    }
}
