/*
 * Serializable event saying whether one user's stream is available.
 */
package com.selsarix.miitee.event

import java.io.Serializable

class UserStreamEvent(var userId: String?, var available: Boolean) : Serializable {
}
