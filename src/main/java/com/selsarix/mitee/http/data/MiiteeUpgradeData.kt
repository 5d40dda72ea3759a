/*
 * Mutable serializable bean describing an available app upgrade; toString renders it as JSON
 * through fastjson.
 */
package com.selsarix.mitee.http.data

import com.alibaba.fastjson.JSON
import java.io.Serializable

class MiiteeUpgradeData : Serializable {
    var app_id: Int? = null
    var app_version: String? = null
    var update_log: String? = null
    var update_way: Int? = null
    var version_code: Long = 0
    var download_url: String? = null
    var filesize: Number? = null
    var md5: String? = null

    /**
     * True only when update_way equals 2; a null or any other value gives false.
     */
    fun isForceUpgrade(): Boolean = update_way != null && update_way == 2


    override fun toString(): String {
        return JSON.toJSONString(this)
    }
}
