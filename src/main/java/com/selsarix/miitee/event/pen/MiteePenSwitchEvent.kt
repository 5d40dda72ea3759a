/*
 * Serializable event carrying a pen switch state, off by default.
 */
package com.selsarix.miitee.event.pen

import java.io.Serializable

class MiteePenSwitchEvent(var isChecked: Boolean = false) : Serializable {
}
