/*
 * Serializable event carrying a chosen pen style as an integer, zero by default.
 */
package com.selsarix.miitee.event.pen

import java.io.Serializable

class MiteePenStyleChooseEvent : Serializable {

    var style: Int = 0
    override fun toString(): String {
        return "{" +
                "style='" + style + '\'' +
                '}'
    }
}
