/*
 * Holds a remote pen's reported width, height and brush style, and serializes to and from JSON
 * with fastjson. style stays -1 until it is set.
 */
package com.selsarix.mitee.container.pen

import com.alibaba.fastjson.JSON
import java.io.Serializable

class MiteePenInfo : Serializable {
    var h = 0
    var w = 0
    var style = -1

    override fun toString(): String {
        return JSON.toJSONString(this)
    }

    fun toJsonString(): String {
        return JSON.toJSONString(this)
    }

    fun fullfil(event: MiteePenInfo) {
        this.w = event.w
        this.h = event.h
        this.style = event.style
    }

    companion object {
        /**
         * Returns null, after printing the stack trace, when the string cannot be parsed.
         */
        fun parse(str: String): MiteePenInfo? {
            try {
                return JSON.parseObject(str, MiteePenInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }
    }
}
