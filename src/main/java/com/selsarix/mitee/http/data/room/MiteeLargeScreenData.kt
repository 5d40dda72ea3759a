/*
 * Holds one large-screen record with its owner, statuses and nested Extra, and treats two records
 * as equal whenever screen_uid matches, whatever the other fields hold.
 */
package com.selsarix.mitee.http.data.room

import android.text.TextUtils
import java.io.Serializable

data class MiteeLargeScreenData(val create_time: String, val extra: Extra, val meta_info: String, val online_status: Int
                                , val screen_name: String, val screen_uid: String, val status: Int, val uid: String) : Serializable {
    /**
     * 使用设备id判断是否指定设备
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requiring the exact same class keeps subclasses from ever equalling base instances.
        if (javaClass != other?.javaClass)
            return false

        other as MiteeLargeScreenData

        return TextUtils.equals(this.screen_uid, other.screen_uid)
    }

    override fun hashCode(): Int {
        // Hashing screen_uid alone matches equals, so hash sets and maps keep one entry per
        // screen.
        return screen_uid.hashCode()
    }
}
