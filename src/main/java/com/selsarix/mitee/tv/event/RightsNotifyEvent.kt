/*
 * Serializable event wrapping one IMiteeMsg, compared by that message.
 */
package com.selsarix.mitee.tv.event

import com.selsarix.mitee.imlib.IMiteeMsg
import java.io.Serializable

data class RightsNotifyEvent(val msg: IMiteeMsg) : Serializable
