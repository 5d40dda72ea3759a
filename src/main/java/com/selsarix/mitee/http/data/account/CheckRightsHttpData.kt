/*
 * Models a rights-check response: the outer result holds optional hints, each with a passed flag
 * and the rights it concerns. The outer isPassed delegates to the result, which scans the hints,
 * and missing data at either level counts as passing.
 */
package com.selsarix.mitee.http.data.account

import com.alibaba.fastjson.JSON
import java.io.Serializable

class CheckRightsHttpData : Serializable {
    var check_result: CheckRightsResultData? = null

    fun isPassed(): Boolean = check_result == null || check_result!!.isPassed()

    override fun toString(): String {
        return JSON.toJSONString(this)
    }

    class CheckRightsResultData : Serializable {
        var show_msg: String? = null
        var hints: List<Hints>? = null

        fun isPassed(): Boolean {
            if (hints == null) return true
            for (hint in hints!!) {
                // Comparing with false lets a null passed flag count as passing, so only an
                // explicit false fails the whole check.
                if (hint.passed == false) {
                    return false
                }
            }
            return true
        }

        override fun toString(): String {
            return JSON.toJSONString(this)
        }
    }

    class Hints : Serializable {
        var capacity: String? = null
        var passed: Boolean? = null
        var rights: Rights? = null

        override fun toString(): String {
            return JSON.toJSONString(this)
        }
    }

    class Rights : Serializable {
        var id: Int? = null
        var category: Int? = null
        var name: String? = null
        var status: Int? = null
        var description: String? = null
        var body: String? = null

        override fun toString(): String {
            return JSON.toJSONString(this)
        }
    }
}
