/*
 * Mutable serializable record of a logo, a type code and a label, defaulting to 0, 0 and empty
 * text.
 */
package com.selsarix.miitee.meeting.v2.view

import java.io.Serializable

class MoreFuncData(var logo: Int = 0, var type: Int = 0, var label:String = "") :
    Serializable {
}
