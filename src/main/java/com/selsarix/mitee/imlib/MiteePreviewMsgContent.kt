/*
 * Carries a preview message's room, sharer and media fields. sharer holds JSON text, which
 * shareObj parses on first read into a ShowingMediaSharer and caches in xShare.
 */
package com.selsarix.mitee.imlib

import android.text.TextUtils

import com.alibaba.fastjson.JSON as JsonHelper
import com.selsarix.mitee.http.data.room.share.ShowingMediaData

import java.io.Serializable

class MiteePreviewMsgContent : Serializable {
    @Transient
    private var xShare: ShowingMediaData.ShowingMediaSharer? = null
    var room_id: String? = null
    var room_code: String? = null
    var sharer: String? = null
    var media_id: String? = null
    var traceparent: String? = null
    val shareObj: ShowingMediaData.ShowingMediaSharer?
        get() {
            // A failed parse leaves xShare null, so the next read tries again, and an empty sharer
            // always yields null.
            if (xShare == null && !TextUtils.isEmpty(sharer)) {
                try {
                    xShare = JsonHelper.parseObject(
                        sharer,
                        ShowingMediaData.ShowingMediaSharer::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return xShare
        }

    override fun toString(): String {
        return JsonHelper.toJSONString(this)
    }
}
