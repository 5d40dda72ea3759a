/*
 * Wraps the rights package returned for an account, with its level number, icon and display name,
 * and renders each level as JSON through fastjson.
 */
package com.selsarix.mitee.http.data.account

import com.alibaba.fastjson.JSON
import java.io.Serializable

class GetRightsHttpData : Serializable {
    var rights_pkg: GetRightsResultData? = null

    override fun toString(): String {
        return JSON.toJSONString(this)
    }

    class GetRightsResultData : Serializable {
        var pkg_level: Int? = null
        var pkg_level_icon: String? = null
        var pkg_level_name: String? = null
        override fun toString(): String {
            return JSON.toJSONString(this)
        }
    }

    companion object {
        /**
         * Named values for pkg_level: 1 for normal and 2 for business.
         */
        const val LEVEL_NORMAL: Int = 1
        const val LEVEL_BUSINESS: Int = 2
    }
}
