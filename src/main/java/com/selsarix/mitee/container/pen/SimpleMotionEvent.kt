/*
 * Holds one touch sample of a remote pen (sequence id, time, position and MotionEvent action),
 * exchanged as fastjson JSON. action defaults to ACTION_CANCEL.
 */
package com.selsarix.mitee.container.pen

import android.view.MotionEvent
import com.alibaba.fastjson.JSON
import java.io.Serializable

class SimpleMotionEvent : Serializable {
    var seqId = 0
    var time = 0L
    var x = 0F
    var y = 0F
    var action = MotionEvent.ACTION_CANCEL

    override fun toString(): String {
        return JSON.toJSONString(this)
    }

    fun toJsonString(): String {
        return JSON.toJSONString(this)
    }

    companion object {
        /**
         * Returns null, after printing the stack trace, when the string is not a valid JSON array
         * of these objects.
         */
        fun parseList(str: String): List<SimpleMotionEvent>? {
            try {
                return JSON.parseArray(str, SimpleMotionEvent::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }
    }
}
